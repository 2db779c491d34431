/*
 * Holds one ticket outlet's name, phone and address, empty by default.
 */
package cc.etouch.etravel.train.db;

public class Train_ticket_Bean {
   public String ticketName="";
   public String ticketPhone="";
   public String ticketAddress="";
}
