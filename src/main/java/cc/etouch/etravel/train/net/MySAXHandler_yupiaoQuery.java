/*
 * SAX callback handler that turns a train ticket XML reply into YuPiaoBean objects gathered in
 * list. startElement clears the text buffer, raises the flag of the recognised child element and
 * copies that seat's p attribute as its price. characters writes the buffered text into every
 * flagged field of the bean being filled. endElement lowers the flag, adds valid seat counts to
 * totleTicket, and on a closing train tag appends the bean and starts a new one. The flags, buffer
 * and current bean are shared across callbacks, so the handler relies on the parser calling them
 * in document order.
 */
package cc.etouch.etravel.train.net;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * sax 解析Xml
 */
class MySAXHandler_yupiaoQuery extends DefaultHandler {
    
    String str = "--";
    
    /**
     * Finished trains in document order, one per closing train tag; nothing here clears it, so
     * parsing again with the same instance appends to the earlier results.
     */
    public ArrayList<YuPiaoBean> list;
    
    /**
     * Bean receiving every field and price write until a closing train tag moves it into list;
     * values read before a train closes all land in this same bean.
     */
    private YuPiaoBean yb;
    
    /**
     * Each flag is true only between its element's start and end tags, and it tells characters
     * which bean field to overwrite.
     */
    private boolean istrainCode;
    
    private boolean isStartStation;
    
    private boolean isEndStation;
    
    private boolean isStartTime;
    
    private boolean isEndTime;
    
    private boolean isUsedTime;
    
    private boolean isYingzuo;
    
    private boolean isRuanzuo;
    
    private boolean isYingwo;
    
    private boolean isRuanwo;
    
    private boolean isYidengzuo;
    
    private boolean isErdengzuo;
    
    private boolean isGaojiruanzuo;
    
    private boolean isWuzuo;
    
    private boolean isTrainType;
    
    private boolean isTedengzuo;
    
    /**
     * The text of the current element so far. The parser may deliver it in several characters()
     * calls, so the chunks are collected here from its start tag on.
     */
    private StringBuilder text = new StringBuilder();
    
    /**
     * Gives the same starting values the field declarations already set, so list starts empty and
     * a bean is ready before the first callback.
     */
    public MySAXHandler_yupiaoQuery() {
        list = new ArrayList<YuPiaoBean>();
        yb = new YuPiaoBean();
        istrainCode = false;
        isStartStation = false;
        isEndStation = false;
        isStartTime = false;
        isEndTime = false;
        isUsedTime = false;
        isYingzuo = false;
        isRuanzuo = false;
        isYingwo = false;
        isRuanwo = false;
        isYidengzuo = false;
        isErdengzuo = false;
        isGaojiruanzuo = false;
        isWuzuo = false;
        isTrainType = false;
        isTedengzuo = false;
    }
    
    /**
     * 解析文档开始节点
     */
    @Override
    public void startDocument() throws SAXException {
        
    }
    
    /**
     * 解析文档结束节点
     */
    @Override
    public void endDocument() throws SAXException {
        
    }
    
    /**
     * 解析每一个节点(非结束节点)
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Resetting on every start tag keeps the buffer to the text after the latest tag, so one
        // element's text never leaks into the next field.
        text.setLength(0);
        // A lijianguo element gets only the buffer reset above; any other name is checked against
        // every known child name, and at most one check matches.
        if (!localName.equals("lijianguo")) {
            if (localName.equals("trainCode")) {
                istrainCode = true;
            }
            if (localName.equals("startStation")) {
                isStartStation = true;
            }
            if (localName.equals("endStation")) {
                isEndStation = true;
            }
            if (localName.equals("startTime")) {
                isStartTime = true;
            }
            if (localName.equals("endTime")) {
                isEndTime = true;
            }
            if (localName.equals("usedTime")) {
                isUsedTime = true;
            }
            if (localName.equals("yingzuo")) {
                isYingzuo = true;
                // Attributes.getValue returns null when the tag has no p attribute, so the price
                // field becomes null rather than keeping its empty default.
                yb.p_yingzuo = attributes.getValue("p");
            }
            if (localName.equals("ruanzuo")) {
                isRuanzuo = true;
                yb.p_ruanzuo = attributes.getValue("p");
            }
            if (localName.equals("yingwo")) {
                isYingwo = true;
                yb.p_yingwo = attributes.getValue("p");
            }
            if (localName.equals("ruanwo")) {
                isRuanwo = true;
                yb.p_ruanwo = attributes.getValue("p");
            }
            
            if (localName.equals("yidengzuo")) {
                isYidengzuo = true;
                yb.p_yidengzuo = attributes.getValue("p");
            }
            if (localName.equals("erdengzuo")) {
                isErdengzuo = true;
                yb.p_erdengzuo = attributes.getValue("p");
            }
            if (localName.equals("tedengzuo")) {
                isTedengzuo = true;
                yb.p_tedengzuo = attributes.getValue("p");
            }
            if (localName.equals("gaojiruanzuo")) {
                isGaojiruanzuo = true;
                yb.p_gaojiruanzuo = attributes.getValue("p");
            }
            if (localName.equals("wuzuo")) {
                isWuzuo = true;
                yb.p_wuzuo = attributes.getValue("p");
            }
            if (localName.equals("trainType")) {
                isTrainType = true;
            }
        }
    }
    
    /**
     * 解析每一个节点（结束节点）
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // DefaultHandler's version does nothing; all the work is in the checks below.
        super.endElement(uri, localName, qName);
        // A closing train tag completes one record: the filled bean goes into list and later
        // values go to a new bean, so a train's children must come before its end tag.
        if (localName.equals("train")) {
            list.add(yb);
            yb = new YuPiaoBean();
        }
        if (localName.equals("trainCode")) {
            istrainCode = false;
        }
        if (localName.equals("startStation")) {
            isStartStation = false;
        }
        if (localName.equals("endStation")) {
            isEndStation = false;
        }
        if (localName.equals("startTime")) {
            isStartTime = false;
        }
        if (localName.equals("endTime")) {
            isEndTime = false;
        }
        if (localName.equals("usedTime")) {
            isUsedTime = false;
        }
        // Counts are added only at the end tag, once the full text is known. For example, a train
        // with yingzuo 15 and yingwo -- gets totleTicket 15: 15 passes checkNumber and is added,
        // while -- fails it and is skipped.
        if (localName.equals("yingzuo")) {
            isYingzuo = false;
            if (checkNumber(yb.yingzuo)) {
                yb.totleTicket += Integer.parseInt(yb.yingzuo);
            }
        }
        if (localName.equals("ruanzuo")) {
            isRuanzuo = false;
            if (checkNumber(yb.ruanzuo)) {
                yb.totleTicket += Integer.parseInt(yb.ruanzuo);
            }
        }
        if (localName.equals("yingwo")) {
            isYingwo = false;
            if (checkNumber(yb.yingwo)) {
                yb.totleTicket += Integer.parseInt(yb.yingwo);
            }
        }
        if (localName.equals("ruanwo")) {
            isRuanwo = false;
            if (checkNumber(yb.ruanwo)) {
                yb.totleTicket += Integer.parseInt(yb.ruanwo);
            }
        }
        if (localName.equals("yidengzuo")) {
            isYidengzuo = false;
            if (checkNumber(yb.yidengzuo)) {
                yb.totleTicket += Integer.parseInt(yb.yidengzuo);
            }
        }
        if (localName.equals("erdengzuo")) {
            isErdengzuo = false;
            if (checkNumber(yb.erdengzuo)) {
                yb.totleTicket += Integer.parseInt(yb.erdengzuo);
            }
        }
        if (localName.equals("tedengzuo")) {
            isTedengzuo = false;
            if (checkNumber(yb.tedengzuo)) {
                yb.totleTicket += Integer.parseInt(yb.tedengzuo);
            }
        }
        if (localName.equals("gaojiruanzuo")) {
            isGaojiruanzuo = false;
            if (checkNumber(yb.gaojiruanzuo)) {
                yb.totleTicket += Integer.parseInt(yb.gaojiruanzuo);
            }
        }
        // The no-seat count is stored but never added to totleTicket, unlike the eight seat types
        // above.
        if (localName.equals("wuzuo")) {
            isWuzuo = false;
        }
        if (localName.equals("trainType")) {
            isTrainType = false;
        }
    }
    
    /**
     * 获取元素内容
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Each call adds its chunk to the element's text and assigns the whole trimmed text so far
        // to every field whose flag is set. The seat counts are summed at their end tags.
        text.append(ch, start, length);
        // For example, text 12 delivered as 1 and then 2 first sets the field to 1 and then to 12,
        // so the last call leaves the complete value.
        if (istrainCode) {
            yb.trainCode = text.toString().trim();
        }
        if (isStartStation) {
            yb.startStation = text.toString().trim();
        }
        if (isEndStation) {
            yb.endStation = text.toString().trim();
        }
        if (isStartTime) {
            yb.startTime = text.toString().trim();
        }
        if (isEndTime) {
            yb.endTime = text.toString().trim();
        }
        if (isUsedTime) {
            yb.usedTime = text.toString().trim();
        }
        
        if (isYingzuo) {
            yb.yingzuo = text.toString().trim();
        }
        
        if (isRuanzuo) {
            yb.ruanzuo = text.toString().trim();
        }
        if (isYingwo) {
            yb.yingwo = text.toString().trim();
        }
        if (isRuanwo) {
            yb.ruanwo = text.toString().trim();
        }
        if (isYidengzuo) {
            yb.yidengzuo = text.toString().trim();
        }
        if (isErdengzuo) {
            yb.erdengzuo = text.toString().trim();
        }
        if (isTedengzuo) {
            yb.tedengzuo = text.toString().trim();
        }
        if (isGaojiruanzuo) {
            yb.gaojiruanzuo = text.toString().trim();
        }

        if (isWuzuo) {
            yb.wuzuo = text.toString().trim();
        }

        if (isTrainType) {
            yb.trainType = text.toString().trim();
        }
    }
    
    /**
     * 检测是座位数据是否符合规范  必须是 0 - 8位的自然数
     * @param shuzi 要检测的数据
     * @return 结果 TRUE 符合规范, FALSE 不符合规范
     */
    public boolean checkNumber(String shuzi) {
        // Blank input is rejected before the regex runs; otherwise the whole string must be at
        // most eight ASCII digits, so --, signs, decimals and inner spaces fail. Eight digits cap
        // each count at 99,999,999, and eight such counts sum to 799,999,992, below
        // Integer.MAX_VALUE, so totleTicket cannot overflow.
        if (shuzi.trim().equals("")) {
            return false;
        } else {
            return shuzi.matches("\\d{0,8}");
        }
    }
}
