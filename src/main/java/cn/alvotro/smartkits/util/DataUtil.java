/*
 * Static helpers that convert between epoch times and date or time strings, compare clock times,
 * and check whether a time lies within some number of minutes of now. Each call builds its own
 * SimpleDateFormat in the default time zone. Every parsing method prints the failure and returns 0
 * instead of throwing.
 */
package cn.alvotro.smartkits.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DataUtil {
    /**
     * Never reassigned, so it stays 0 and ischongzhi only tests whether the parsed date is already
     * past.
     */
    private static long cha=0;
    /**
     * Takes seconds, not milliseconds like the HH:mm helpers below, and multiplies by 1000 before
     * formatting.
     */
    public static String datatoString(long shijiancui){
    	SimpleDateFormat    sdf   =   new    SimpleDateFormat("yyyy-MM-dd");  
    	return sdf.format(new    Date(shijiancui*1000L));
    }
    /**
     * Both arguments are HH:mm and are prefixed with today's date, so only clock time matters:
     * "08:30" against "09:00" gives -1. A parse failure also yields 0, the same as equal times.
     */
    public static int compare_date(String DATE1, String DATE2) {
    	  
	        long currentTime = System.currentTimeMillis(); 
	       
	        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	        Date  date = new Date(currentTime); 
	        String today = formatter.format(date);
	        DATE1=today+" "+DATE1;
	        DATE2=today+" "+ DATE2;
	        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	        
	        try {
	            Date dt1 = df.parse(DATE1);
	            Date dt2 = df.parse(DATE2);
	            if (dt1.getTime() > dt2.getTime()) {
	                return 1;
	            } else if (dt1.getTime() < dt2.getTime()) {
	                return -1;
	            } else {
	                return 0;
	            }
	        } catch (Exception exception) {
	            exception.printStackTrace();
	        }
	        return 0;
	    }
    public static String datatoStringhhmm(long shijiancui){
    	SimpleDateFormat    sdf   =   new    SimpleDateFormat("HH:mm");  
    	return sdf.format(new    Date(shijiancui));
    }
    public static String datatoStringhhmmss(long shijiancui){
    	SimpleDateFormat    sdf   =   new    SimpleDateFormat("HH:mm:ss");  
    	return sdf.format(new    Date(shijiancui));
    }
    public static long String2long(String timer){
    	SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");   
    	Date date;
		try {
			date = formatter.parse(timer);
			 long l = date.getTime(); 
			 return l;
		} catch (ParseException e) {
			e.printStackTrace();
		}         
       return 0;
    }
	public static long String2longhh(String timer) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		try {
			date = formatter.parse(timer);
			long l = date.getTime();
			return l;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * True when the yyyy-MM-dd HH:mm:ss time is at most mycha minutes ago, or in the future; mycha
	 * 5 allows 300000 ms. An unparseable string becomes 0 and so counts as far older than any
	 * small limit.
	 */
	public static boolean ischaoshi(String timer,long mycha) {
		long mytimer=String2longhh(timer);
		if((System.currentTimeMillis()-mytimer)<=(mycha*1000*60)){
			 return true;	
		}else{
			 return false;
		}
	}
	/**
	 * The same check for a timestamp in seconds: true within the limit, false once more than mycha
	 * minutes have passed.
	 */
	public static boolean ischaoshi(long timer,long mycha) {
		if((System.currentTimeMillis()-timer*1000)>(mycha*1000*60)){
			Log.i("supeng", "chaoshi="+timer);
			 return false;	
		}else{
			Log.i("supeng", "meichaoshi="+timer);
			 return true;
		}
	}
	
	
	/**
	 * The date parses to its local midnight, and the result is true once that moment is no longer
	 * in the future. An unparseable date gives 0 and therefore true.
	 */
	public static boolean ischongzhi(String timer){
		long guoqitimer=String2long(timer);
		if((guoqitimer-System.currentTimeMillis())<cha){ //是否到了重置日期
			return true;	
		}else{
			
			 return false;
		}
		
	} 
    
}
