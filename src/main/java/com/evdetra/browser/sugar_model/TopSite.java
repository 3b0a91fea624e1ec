/*
 * Stores the user's top sites through the Sugar ORM, with a timestamp set whenever a site is built
 * through one of the argument constructors. init copies Recommend's top sites into the table only
 * when it is empty, so sites deleted later are not restored by another call. getAll returns the
 * stored sites ordered by timestamp, with an unsaved "New" placeholder added at the end.
 */
package com.evdetra.browser.sugar_model;

import com.orm.SugarRecord;
import com.evdetra.browser.util.DateFormats;
import com.evdetra.browser.util.ObjectUtils;

import java.util.Collections;
import java.util.List;

public class TopSite extends SugarRecord implements Comparable<TopSite>{
	String name;
	String url;
	String icon;
	
	String timeStamp;
	
	public TopSite(){
		
	}
	
	public TopSite(String name,String url){
		this.name = name;
		this.icon = "assets://recommend/"+name+".png";
		this.url = url;
		timeStamp = DateFormats.timestamp();
	}
	
	public TopSite(Recommend recommend){
		this.name = recommend.getName();
		this.icon = recommend.getIcon();
		this.url = recommend.getUrl();
		timeStamp = DateFormats.timestamp();
	}
	
	public TopSite(String name,String url,String icon){
		this.name = name;
		this.url = url;
		this.icon = icon;
		timeStamp = DateFormats.timestamp();
	}
	
	public void setIcon(String icon){
		this.icon = icon;
    }
	
	public static void init(){
		if(TopSite.count(TopSite.class) == 0){
			List<Recommend> recommends = Recommend.getTopSite();
			for(Recommend recommend : recommends){
				TopSite  top = new TopSite(recommend);
				top.save();
			}
		}
	}
	
	public static List<TopSite> getAll(){
		// Removes any saved row named "New" so the returned list holds exactly one placeholder, in
		// the last position.
		List<TopSite> res = TopSite.find(TopSite.class, "name=?", "New");
		if(!ObjectUtils.isEmpty(res)){
			for(TopSite site:res){
				site.delete();
			}
		}
		
		res = listAll(TopSite.class);
		Collections.sort(res);
		TopSite add = new TopSite("New","");
		res.add(add);
		return res;
	}
	
	 public String getName(){
	    	return name;
	    }
	    
	    public String getUrl(){
	    	return url;
	    } 
	    
	    public String getIcon(){
	    		return icon;
	    }
	    
	    public String getTimeStamp(){
	    	return timeStamp;
	    }

	@Override
	public int compareTo(TopSite another) {
		// Orders by plain string comparison of the timeStamp values.
		return this.timeStamp.compareTo(another.getTimeStamp());
	}
}
