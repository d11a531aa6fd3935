/*
 * Plain holder for a title string and an image string; both are null until their setters run.
 */
package cn.alvotro.smartkits.model;

public class Book {
	
	private String bookTitle;
	private String bookImg;
	
	public String getBookImg() {
		return bookImg;
	}
	
	
	
	public String getBookTitle() {
		return bookTitle;
	}



	public void setBookTitle(String bookTitle) {
		this.bookTitle = bookTitle;
	}



	public void setBookImg(String bookImg) {
		this.bookImg = bookImg;
	}
	
	

}
