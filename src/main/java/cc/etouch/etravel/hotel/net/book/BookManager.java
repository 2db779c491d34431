/*
 * Sends hotel booking requests as form-encoded POSTs and returns the raw response text, which
 * HotelBookResult can parse. Both booking methods build the body from BookBeanXml and pass it to
 * the static Post, which gets its connection from NetManager using the context stored by the
 * constructor. A BookManager must therefore be created before Post is called, even though Post is
 * static. Any failure inside Post is turned into the string '<error>net error</error>' instead of
 * an exception.
 */
package cc.etouch.etravel.hotel.net.book;

import android.content.Context;

import cc.etouch.etravel.manager.NetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;

public class BookManager {

    /**
     * Shared by all instances; each new BookManager overwrites it.
     */
    private static Context context;
    private static String zhunaUrl = "http://un.zhuna.cn/api/utf-8/book.asp";
    private static String agentUrl = "http://agent.example:8080/etravel/HotelManager.jsp";
    
    public BookManager(Context context){
        BookManager.context = context;
    }
    
    public String BookZhuna(String roomID,String roomNumber,String arriveTime, 
                                    String leaveTime,String guestName,String guestmobile,String bak){
        String content = new BookBeanXml(roomID,roomNumber,arriveTime,leaveTime,guestName,guestmobile,bak).toString();
        
        return Post(zhunaUrl,content);
    }

    /**
     * Posts the booking body plus the agent, city and hotel fields, appended unencoded, to
     * agentUrl and ignores that reply. The caller only receives the response to the plain booking
     * body, which is sent to the direct booking URL afterwards.
     */
    public String BookByAgent(String roomID,String roomNumber,String arriveTime, String leaveTime,String guestName,String guestmobile,String bak,
            String agentID,String agentSecure,String cityID,String hotelID,String hotelName){
        String content = new BookBeanXml(roomID,roomNumber,arriveTime,leaveTime,guestName,guestmobile,bak).toString();
        String agentContent = content + "&agentId="+agentID+"&agentSecure="+agentSecure+"&cityID="+cityID+"&hotelID="+hotelID+"&hotelName="+hotelName;

        
        Post(agentUrl,agentContent );
        return Post(zhunaUrl,content);
    }
    
    public static String Post(String url,String content){
        String result = "";
        try {
            HttpURLConnection connection = NetManager.getInstance(context).getURLConnection(url);
            connection.setConnectTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestProperty("User-Agent",    "Mozilla/4.0 (compatible; MSIE 6.0; Windows 2000)");
            connection.setRequestMethod("POST");
            // Post 请求不能使用缓存
            connection.setUseCaches(false);

            connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded" );
            connection.setDoInput(true);
            
            // The body is written after connecting; setDoOutput has to be set before this point
            // for getOutputStream to be allowed.
            connection.connect();

            OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(),"UTF-8");
            out.write(content);
            out.flush();
            out.close();
            
            InputStream inputStream = connection.getInputStream();
            result = inputStream2String(inputStream);
            inputStream.close();
            connection.disconnect();
            
        } catch (Exception e) {
            e.printStackTrace();
            result = "<error>net error</error>";
        }
        return result;
    }
    
    /**
     * readLine drops line terminators, so a two-line reply 'a' and 'b' comes back as 'ab'.
     */
    public static String inputStream2String(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in,"utf-8"));
        StringBuffer result = new StringBuffer();
        String temp;
        while ((temp = reader.readLine()) != null) {
            result.append(temp);
        }
        return result.toString();
    }
    
}
