/*
 * Holds a name, mobile, email and other text, all starting empty.
 */
package cc.etouch.etravel.hotel.common;

public class Hotel_book_form_history_bean {
	public String name = "";
	public String mobile = "";
	public String email = "";
	public String other = "";

}
