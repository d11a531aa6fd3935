/*
 * Mutable record pairing a Long with three strings; being comparable, sorting a collection of them
 * places larger daysLong values first.
 */
package cn.alvotro.smartkits.model;

public class Rili implements Comparable<Rili>{
	private Long daysLong;
	private String daysStr;
	private String days;
	private String num;

	public Long getDaysLong() {
		return daysLong;
	}

	public void setDaysLong(Long daysLong) {
		this.daysLong = daysLong;
	}

	public String getDaysStr() {
		return daysStr;
	}

	public void setDaysStr(String daysStr) {
		this.daysStr = daysStr;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	// 重写系统方法实现实体类的精确排序（按 daysLong 降序）
	@Override
	public int compareTo(Rili another) {
		// Both daysLong values are unboxed, so neither may be null; for example 5 against 3 gives
		// -1, putting 5 ahead, and equal values give 0.
		return this.getDaysLong() > another.getDaysLong() ? -1 : this.getDaysLong() < another.getDaysLong() ? 1 : 0;
	}
}
