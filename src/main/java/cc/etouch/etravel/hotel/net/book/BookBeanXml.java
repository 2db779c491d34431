/*
 * Holds the fields of one room booking and renders them as a form-encoded request body through
 * toString, which BookManager posts. The seven-argument constructor URL-encodes the guest name,
 * mobile and remark in UTF-8, while the other fields and every setter store values exactly as
 * passed, so callers who use the setters must encode those three themselves. The getters and
 * setters are named after the short parameter keys that toString writes (u, m, rid, rm, tm1, tm2,
 * bak), not after the fields.
 */
package cc.etouch.etravel.hotel.net.book;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BookBeanXml {
    private String userId = "YOUR_USER_ID";
    private String secretKey = "YOUR_SECRET_KEY";             //秘钥 固定值
    private String roomId = "";       //房间号 
    private String roomNumber = "";
    private String arriveTime = "";  //入住时间
    private String leaveTime = "";   //离店时间
    private String guestName = "";   //入住人
    private String mobile = "";       //手机号码
    private String remark = "";   //备注
    
    public BookBeanXml() {
        
    }
    /**
     * Room, arrival and departure values are stored without encoding, so they must already be safe
     * inside a query string. If UTF-8 encoding throws, the exception is only printed and any of
     * the three encoded fields not yet assigned keeps its empty default.
     */
    public BookBeanXml(String roomID,String roomNumber,String arriveTime, String leaveTime, 
                                    String guestName,String guestmobile,String bak){
        this.roomId = roomID;
        this.roomNumber = roomNumber;
        this.arriveTime = arriveTime;
        this.leaveTime = leaveTime;
        
        try {
            this.guestName = URLEncoder.encode(guestName,"utf-8");
            this.mobile = URLEncoder.encode(guestmobile,"utf-8");
            this.remark = URLEncoder.encode(bak,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    
    public String getU() {
        return userId;
    }

    public void setU(String userId) {
        this.userId = userId;
    }

    public String getM() {
        return secretKey;
    }

    public void setM(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getRid() {
        return roomId;
    }

    public void setRid(String roomId) {
        this.roomId = roomId;
    }
    
    public String getRm() {
        return roomNumber;
    }

    public void setRm(String roomNumber) {
        this.roomNumber = roomNumber;
    }

    public String getTm1() {
        return arriveTime;
    }

    public void setTm1(String arriveTime) {
        this.arriveTime = arriveTime;
    }

    public String getTm2() {
        return leaveTime;
    }

    public void setTm2(String leaveTime) {
        this.leaveTime = leaveTime;
    }

    public String getGuestName() {
        return guestName;
    }

    public void setGuestName(String guestName) {
        this.guestName = guestName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getBak() {
        return remark;
    }

    public void setBak(String remark) {
        this.remark = remark;
    }
    
    @Override
    public String toString(){
        StringBuffer result = new StringBuffer();
        result.append("m=");
        result.append(secretKey);
        result.append("&");
        result.append("u=");
        result.append(userId);
        result.append("&");
        result.append("rid=");
        result.append(roomId);
        result.append("&");
        result.append("rm=");
        result.append(roomNumber);
        result.append("&");
        result.append("tm1=");
        result.append(arriveTime);
        result.append("&");
        result.append("tm2=");
        result.append(leaveTime);
        result.append("&");
        result.append("guest=");
        result.append(guestName);
        result.append("&");
        result.append("mobile=");
        result.append(mobile);
        result.append("&");
        result.append("bak=");
        result.append(remark);
        return result.toString();
    }
    
    public static void main(String[] args) {
        
        
        
    }
}
