package cc.etouch.etravel.train.net;

/**
 * 余票查询信息的历史记录实体化类
 */
public class YuPiaoHistoryBean {
    
    /**
     * 始发站
     */
    public String startStation = "";
    
    /**
     * 终点站
     */
    public String endStation = "";
    
    /**
     * 车次
     */
    public String lineId = "";

}
