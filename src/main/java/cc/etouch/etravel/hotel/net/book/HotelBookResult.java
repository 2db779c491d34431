/*
 * Parses a booking response string into public fields. If the text holds a non-empty
 * <error>...</error> element, its inner text goes to error and order stays 'error'. Otherwise the
 * first quoted value of each attribute agentId, xinghao, tm1, tm2 and rm is copied into order,
 * xinghao, tm1, tm2 and rm. A null input keeps every default, so order reads 'error' with an empty
 * error message.
 */
package cc.etouch.etravel.hotel.net.book;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HotelBookResult {
    public String order = "error";
    public String error = "";
    public String xinghao = "";
    public String tm1 = "";
    public String tm2 = "";
    public String rm = "";
    /**
     * Greedy, so with two error elements on one line the match runs from the first opening tag to
     * the last closing tag; the dot does not cross line breaks.
     */
    Pattern p = Pattern.compile("<error>.*</error>");
    public HotelBookResult(String str){
        if(str != null){
            Matcher m = p.matcher(str);
            
            String temp = "";
            if(m.find()){
                temp = m.group().replace("<error>", "").replace("</error>", "");
            }
            if(temp != null && !temp.equals("")){
                order = "error";
                error = temp;
            }else{
                Pattern pattern = Pattern.compile("agentId=\".*?\"");
                m = pattern.matcher(str);
                if(m.find()){
                    // The reluctant .*? stops at the first closing quote, and the replace calls
                    // then strip the quotes and the key, so agentId="123" yields 123. An empty
                    // value keeps the default.
                    String danhao = m.group().replace("\"", "").replace("agentId=","");
                    if(!danhao.equals("")){
                        order = danhao;
                    }
                }
                pattern = Pattern.compile("xinghao=\".*?\"");
                m = pattern.matcher(str);
                if(m.find()){
                    String xinghao1 = m.group().replace("\"", "").replace("xinghao=","");
                    if(!xinghao1.equals("")){
                        xinghao = xinghao1;
                    }
                }
                pattern = Pattern.compile("tm1=\".*?\"");
                m = pattern.matcher(str);
                if(m.find()){
                    String atime = m.group().replace("\"", "").replace("tm1=","");
                    if(!atime.equals("")){
                        tm1 = atime;
                    }
                }

                pattern = Pattern.compile("tm2=\".*?\"");
                m = pattern.matcher(str);
                if(m.find()){
                    String ltime = m.group().replace("\"", "").replace("tm2=","");
                    if(!ltime.equals("")){
                        tm2 = ltime;
                    }
                }

                
                pattern = Pattern.compile("rm=\".*?\"");
                m = pattern.matcher(str);
                if(m.find()){
                    String rnumber = m.group().replace("\"", "").replace("rm=","");
                    if(!rnumber.equals("")){
                        rm = rnumber;
                    }
                }
                
            }
            
            
        }
        
    }
}
