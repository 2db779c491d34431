package cc.etouch.etravel.train.net;

/**
 * 余票信息的实体化类
 */
public class YuPiaoBean {
    
    /**
     * 车次
     */
    public String trainCode = "";
    
    /**
     * 始发站
     */
    public String startStation = "";
    
    /**
     * 终点站
     */
    public String endStation = "";
    
    /**
     * 发车时间
     */
    public String startTime = "";
    
    /**
     * 到站时间
     */
    public String endTime = "";
    
    /**
     * 耗时
     */
    public String usedTime = "";
    
    /**
     * 硬座剩余票数
     */
    public String yingzuo = "";
    
    /**
     * 硬座票价
     */
    public String p_yingzuo = "";
    
    /**
     * 软座剩余票数
     */
    public String ruanzuo = "";
    
    /**
     * 软座票价
     */
    public String p_ruanzuo = "";
    
    /**
     * 硬卧剩余票数
     */
    public String yingwo = "";
    
    /**
     * 硬卧票价
     */
    public String p_yingwo = "";
    
    /**
     * 软卧剩余票数
     */
    public String ruanwo = "";
    
    /**
     * 软卧票价
     */
    public String p_ruanwo = "";
    
    /**
     * 一等座剩余票数
     */
    public String yidengzuo = "";
    
    /**
     * 一等座票价
     */
    public String p_yidengzuo = "";
    
    /**
     * 二等座剩余票数
     */
    public String erdengzuo = "";
    
    /**
     * 特等座票价
     */
    public String p_tedengzuo = "";
    
    /**
     * 特等座剩余票数
     */
    public String tedengzuo = "";
    
    /**
     * 二等座票价
     */
    public String p_erdengzuo = "";
    
    /**
     * 高级软座剩余票数
     */
    public String gaojiruanzuo = "";
    
    /**
     * 高级软座票价
     */
    public String p_gaojiruanzuo = "";
    
    /**
     * 无座剩余票数
     */
    public String wuzuo = "";
    
    /**
     * 无座票价
     */
    public String p_wuzuo = "";
    
    /**
     * 列车类型
     */
    public String trainType = "";
    
    /**
     * 本数据是否显示
     */
    public boolean isView = false;
    
    /**
     * 该车次的总票数
     */
    public int totleTicket = 0;
    
    
}
