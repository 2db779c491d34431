/*
 * Queries a remote ticket service over HTTP and builds YuPiaoBean objects from its reply with
 * regular expressions instead of an XML parser. getYuPiao builds the query URL, inputStream2String
 * downloads the reply as one string with its line breaks removed, and each train block cut out of
 * it is passed to getOneItem. getOneItem reads each child value by its tag name and sums the seat
 * counts into totleTicket. If the download fails, the reply is an empty string and the list comes
 * back empty.
 */
package cc.etouch.etravel.train.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 实际上的余票查询
 * 判断方法
 */
public class YuPiaoChaXun {
    
    /**
     * 获得该网站所得到的 XML文件并解析为余票列表
     * @param month  月
     * @param day  日
     * @param startStation  始发站
     * @param endStation  终点站
     * @param lineId  车次编号
     * @param stationType  车站类型
     * @return 余票列表
     */
    public ArrayList<YuPiaoBean> getYuPiao(String month, String day, String startStation, String endStation,
            String lineId, String stationType) {
        
        // This list is returned even when nothing matches or the request fails, so callers see an
        // empty list rather than null.
        ArrayList<YuPiaoBean> list = new ArrayList<YuPiaoBean>();
        
        try {
            String start2, end2;
            // Only the station names are URL-encoded as UTF-8; month, day, lineId and stationType
            // go into the query unchanged and must already be URL-safe.
            start2 = URLEncoder.encode(startStation, "utf-8");
            end2 = URLEncoder.encode(endStation, "utf-8");
            String url = "http://ticket.example:8080/"
                    + "etravel/LeftTicketQuery.jsp" + "?"
                    + "month=" + month
                    + "&day=" + day
                    + "&startStation=" + start2
                    + "&endStation=" + end2
                    + "&trainCode=" + lineId
                    + "&stationType=" + stationType
                    + "&API=mobile_price";
            
            // This is an empty string after any connection or read failure, and then the loop
            // below finds nothing.
            String result = inputStream2String(url);
            
            Pattern p1;
            Matcher m1;
            
            // The non-greedy match stops at the first closing tag, so each match is one train. It
            // can span the reply only because inputStream2String removed the line breaks, since
            // dot does not match them by default. A train tag that carries attributes is not
            // matched.
            p1 = Pattern.compile("<train>.*?</train>");
            m1 = p1.matcher(result);
            while (m1.find()) {
                // A NumberFormatException from getOneItem is not caught here. It leaves getYuPiao,
                // and the trains already collected are not returned.
                list.add(getOneItem(m1.group()));
            }
            
        } catch (UnsupportedEncodingException e) {
        }
        return list;
    }
    
    /**
     * 
     * @param trainXml  <train>....</train>
     */
    public YuPiaoBean getOneItem(String trainXml) {
        // Seat counts equal to this marker, or left empty by an absent tag, are not added to
        // totleTicket. Any other value must parse as an int.
        String placeholder = "--";
        
        YuPiaoBean ypb = new YuPiaoBean();
        
        Pattern p;
        Matcher m;
        
        // Only the first occurrence of each tag is used. If a tag is absent, the field keeps its
        // default. A seat tag may carry its price as an attribute, e.g. <yingzuo p="112.0">.
        p = Pattern.compile("<trainCode>.*?</trainCode>");
        m = p.matcher(trainXml);
        if (m.find()) {
            // The tags are removed by literal replace, so this form handles only the bare tag with
            // no attributes.
            ypb.trainCode = m.group().replace("<trainCode>", "").replace("</trainCode>", "").trim();
        }
        
        p = Pattern.compile("<startStation>.*?</startStation>");
        m = p.matcher(trainXml);
        if (m.find()) {
            ypb.startStation = m.group().replace("<startStation>", "").replace("</startStation>", "").trim();
        }
        
        p = Pattern.compile("<endStation>.*?</endStation>");
        m = p.matcher(trainXml);
        if (m.find()) {
            ypb.endStation = m.group().replace("<endStation>", "").replace("</endStation>", "").trim();
        }
        
        p = Pattern.compile("<startTime>.*?</startTime>");
        m = p.matcher(trainXml);
        if (m.find()) {
            ypb.startTime = m.group().replace("<startTime>", "").replace("</startTime>", "").trim();
        }
        
        p = Pattern.compile("<endTime>.*?</endTime>");
        m = p.matcher(trainXml);
        if (m.find()) {
            ypb.endTime = m.group().replace("<endTime>", "").replace("</endTime>", "").trim();
        }
        
        p = Pattern.compile("<usedTime>.*?</usedTime>");
        m = p.matcher(trainXml);
        if (m.find()) {
            ypb.usedTime = m.group().replace("<usedTime>", "").replace("</usedTime>", "").trim();
        }
        
        // Seat tags use a capture group instead, because the start tag may carry attributes such
        // as the price. The price is not read here, so the p_ fields keep their empty default.
        p = Pattern.compile("<yingzuo[^>]*>(.*?)</yingzuo>");
        m = p.matcher(trainXml);
        if (m.find()) {
            ypb.yingzuo = m.group(1).trim();
        }
        // For example, <yingzuo p="112.0">15</yingzuo> sets yingzuo to 15 and adds 15. The --
        // marker or a missing tag adds nothing, and a value such as 1a throws
        // NumberFormatException.
        if (!ypb.yingzuo.equals(placeholder) && !ypb.yingzuo.equals("")) {
            ypb.totleTicket += Integer.parseInt(ypb.yingzuo);
        }
        
        p = Pattern.compile("<ruanzuo[^>]*>(.*?)</ruanzuo>");
        m = p.matcher(trainXml);
        if (m.find()) {
            ypb.ruanzuo = m.group(1).trim();
        }
        if (!ypb.ruanzuo.equals(placeholder) && !ypb.ruanzuo.equals("")) {
            ypb.totleTicket += Integer.parseInt(ypb.ruanzuo);
        }
        
        p = Pattern.compile("<yingwo[^>]*>(.*?)</yingwo>");
        m = p.matcher(trainXml);
        if (m.find()) {
            ypb.yingwo = m.group(1).trim();
        }
        if (!ypb.yingwo.equals(placeholder) && !ypb.yingwo.equals("")) {
            ypb.totleTicket += Integer.parseInt(ypb.yingwo);
        }
        
        p = Pattern.compile("<ruanwo[^>]*>(.*?)</ruanwo>");
        m = p.matcher(trainXml);
        if (m.find()) {
            ypb.ruanwo = m.group(1).trim();
        }
        if (!ypb.ruanwo.equals(placeholder) && !ypb.ruanwo.equals("")) {
            ypb.totleTicket += Integer.parseInt(ypb.ruanwo);
        }
        
        p = Pattern.compile("<yidengzuo[^>]*>(.*?)</yidengzuo>");
        m = p.matcher(trainXml);
        if (m.find()) {
            ypb.yidengzuo = m.group(1).trim();
        }
        if (!ypb.yidengzuo.equals(placeholder) && !ypb.yidengzuo.equals("")) {
            ypb.totleTicket += Integer.parseInt(ypb.yidengzuo);
        }
        
        p = Pattern.compile("<erdengzuo[^>]*>(.*?)</erdengzuo>");
        m = p.matcher(trainXml);
        if (m.find()) {
            ypb.erdengzuo = m.group(1).trim();
        }
        if (!ypb.erdengzuo.equals(placeholder) && !ypb.erdengzuo.equals("")) {
            ypb.totleTicket += Integer.parseInt(ypb.erdengzuo);
        }
        
        p = Pattern.compile("<tedengzuo[^>]*>(.*?)</tedengzuo>");
        m = p.matcher(trainXml);
        if (m.find()) {
            ypb.tedengzuo = m.group(1).trim();
        }
        if (!ypb.tedengzuo.equals(placeholder) && !ypb.tedengzuo.equals("")) {
            ypb.totleTicket += Integer.parseInt(ypb.tedengzuo);
        }
        
        p = Pattern.compile("<gaojiruanzuo[^>]*>(.*?)</gaojiruanzuo>");
        m = p.matcher(trainXml);
        if (m.find()) {
            ypb.gaojiruanzuo = m.group(1).trim();
        }
        if (!ypb.gaojiruanzuo.equals(placeholder) && !ypb.gaojiruanzuo.equals("")) {
            ypb.totleTicket += Integer.parseInt(ypb.gaojiruanzuo);
        }
        
        // The no-seat count is stored but not added to totleTicket.
        p = Pattern.compile("<wuzuo[^>]*>(.*?)</wuzuo>");
        m = p.matcher(trainXml);
        if (m.find()) {
            ypb.wuzuo = m.group(1).trim();
        }
        
        p = Pattern.compile("<trainType>.*?</trainType>");
        m = p.matcher(trainXml);
        if (m.find()) {
            ypb.trainType = m.group().replace("<trainType>", "").replace("</trainType>", "").trim();
        }
        return ypb;
    }
    
    /**
     * 把xml文件从InputStream转化成String形式返回
     */
    private String inputStream2String(String url) {
        String line = "";
        try {
            URL netWork = new URL(url);
            // getInputStream also throws IOException for HTTP error responses, and that leads to
            // the empty result below.
            HttpURLConnection conn = (HttpURLConnection) netWork.openConnection();
            conn.connect();
            InputStream in = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
            StringBuffer result = new StringBuffer();
            String temp;
            // readLine drops the line terminators, so the reply becomes a single line, and the
            // dot-based patterns in getYuPiao and getOneItem depend on that.
            while ((temp = reader.readLine()) != null) {
                result.append(temp);
            }
            reader.close();
            in.close();
            conn.disconnect();
            line = result.toString();
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        }
        // This is empty when building the URL or any I/O step failed.
        return line;
    }
    
    /**
     * Demo entry point that queries one date and station pair with an empty train code and prints
     * each train's code and stations.
     */
    public static void main(String args[]) {
        String start2, end2;
        start2 = "南阳";
        end2 = "武昌";
        ArrayList<YuPiaoBean> list = new YuPiaoChaXun().getYuPiao("06", "29", start2, end2, "", "1");
        for (int i = 0; i < list.size(); i++) {
            YuPiaoBean u = list.get(i);
            System.out.println(u.trainCode + "\n" + u.startStation + "\n" + u.endStation + "------------------------------------------------------------");
        }
        System.out.println();
    }
}
