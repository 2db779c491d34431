/*
 * Flight status record that keeps "---" in any field never given a non-empty value, and
 * round-trips through a flat string for the cache. beanToString writes each field as name,
 * separator _1, value, separator _2; stringToBean splits that string back and feeds each value
 * through the setters, so the empty-value rule holds on both paths. stringToBean builds a new bean
 * and ignores the state of the one it is called on.
 */
package cc.etouch.etravel.flight.net;

public class Flybean extends BaseBean{
	
	/**
	 * "---" is the shown value for missing data; it also keeps every value non-empty, which
	 * stringToBean relies on.
	 */
	private String flyid="---";
	private String startplace="---";
	private String endplace="---";
	private String planstarttime="---";
	private String planendtime="---";
	private String realstarttime="---";
	private String realendtime="---";
	private String tower="---";
	private String status="---";
	
	public String getFlyid() {
		return flyid;
	}
	public void setFlyid(String flyid) {
		// Empty strings are ignored so the "---" default survives; a null argument throws
		// NullPointerException. The other setters follow the same rule.
		if(!flyid.equals("")){
			this.flyid = flyid;
		}
	}
	public String getStartplace() {
		return startplace;
	}
	public void setStartplace(String startplace) {
		if(!startplace.equals("")){
			this.startplace = startplace;
		}
	}
	public String getEndplace() {
		return endplace;
	}
	public void setEndplace(String endplace) {
		if(!endplace.equals("")){
			this.endplace = endplace;
		}
	}
	public String getPlanstarttime() {
		return planstarttime;
	}
	public void setPlanstarttime(String planstarttime) {
		if(!planstarttime.equals("")){
			this.planstarttime = planstarttime;
		}
	}
	public String getPlanendtime() {
		return planendtime;
	}
	public void setPlanendtime(String planendtime) {
		if(!planendtime.equals("")){
			this.planendtime = planendtime;
		}
	}
	public String getRealstarttime() {
		return realstarttime;
	}
	public void setRealstarttime(String realstarttime) {
		if(!realstarttime.equals("")){
			this.realstarttime = realstarttime;
		}
	}
	public String getRealendtime() {
		return realendtime;
	}
	public void setRealendtime(String realendtime) {
		if(!realendtime.equals("")){
			this.realendtime = realendtime;
		}
	}
	public String getTower() {
		return tower;
	}
	public void setTower(String tower) {
		if(!tower.equals("")){
			this.tower = tower;
		}
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		if(!status.equals("")){
			this.status = status;
		}
	}
	@Override
	public String beanToString() {
		// Example: with flyid X1 and the rest default, output starts flyid, _1, X1, _2, then
		// startplace, _1, ---, _2, and so on for all nine fields in this order.
		StringBuffer sb=new StringBuffer();
		sb.append("flyid"+Seperator.beanBridgeSeperator_1+flyid+Seperator.beanBridgeSeperator_2);
		sb.append("startplace"+Seperator.beanBridgeSeperator_1+startplace+Seperator.beanBridgeSeperator_2);
		sb.append("endplace"+Seperator.beanBridgeSeperator_1+endplace+Seperator.beanBridgeSeperator_2);
		sb.append("planstarttime"+Seperator.beanBridgeSeperator_1+planstarttime+Seperator.beanBridgeSeperator_2);
		sb.append("planendtime"+Seperator.beanBridgeSeperator_1+planendtime+Seperator.beanBridgeSeperator_2);
		sb.append("realstarttime"+Seperator.beanBridgeSeperator_1+realstarttime+Seperator.beanBridgeSeperator_2);
		sb.append("realendtime"+Seperator.beanBridgeSeperator_1+realendtime+Seperator.beanBridgeSeperator_2);
		sb.append("tower"+Seperator.beanBridgeSeperator_1+tower+Seperator.beanBridgeSeperator_2);
		sb.append("status"+Seperator.beanBridgeSeperator_1+status+Seperator.beanBridgeSeperator_2);
		return sb.toString();
	}
	@Override
	public BaseBean stringToBean(String dataStringFromCacheDatabase) {
		Flybean bean = new Flybean();
		// Both separators are split on as regular expressions; they hold only letters, digits and
		// #, so they match literally.
		String[] array = dataStringFromCacheDatabase.split(Seperator.beanBridgeSeperator_2);
		for(String temp : array){
			// Index 1 exists because values are never empty; an empty value would drop the
			// trailing piece and leave only index 0.
			String value = temp.split(Seperator.beanBridgeSeperator_1)[1];
			// No field name is a prefix of another, so the order of these startsWith checks does
			// not change which setter runs.
			if(temp.startsWith("flyid")){
				bean.setFlyid(value);
			}else if(temp.startsWith("startplace")){
				bean.setStartplace(value);
			}else if(temp.startsWith("endplace")){
				bean.setEndplace(value);
			}else if(temp.startsWith("planstarttime")){
				bean.setPlanstarttime(value);
			}else if(temp.startsWith("planendtime")){
				bean.setPlanendtime(value);
			}else if(temp.startsWith("realstarttime")){
				bean.setRealstarttime(value);
			}else if(temp.startsWith("realendtime")){
				bean.setRealendtime(value);
			}else if(temp.startsWith("tower")){
				bean.setTower(value);
			}else if(temp.startsWith("status")){
				bean.setStatus(value);
			}
		}
		return bean;
	}

}
