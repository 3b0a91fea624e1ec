/*
 * Stores recommended sites through the Sugar ORM and returns them sorted so that sites not yet
 * saved as a TopSite with the same name come first. update replaces the whole table from a JSON
 * array and builds each icon path from the site name. TopSite.init reads getTopSite to fill its
 * own table.
 */
package com.evdetra.browser.sugar_model;

import com.orm.SugarRecord;
import com.evdetra.browser.network2.ApiKeys;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Recommend extends SugarRecord implements Comparable<Recommend> {
    String name;
    String url;
    
    /**
     * Holds 1 for a top site and 0 otherwise; isTopSite and the top_site=1 query in getTopSite
     * both rely on this encoding.
     */
    int topSite;
    int ordering;

    String icon;
    
    public Recommend(){
        
    }
    
    public Recommend(String name,String url,int topSite,int order){
    		this.name = name;
    		this.icon = ApiKeys.assetsUrl + "recommend/"+name+".png";
    		this.url = url;
    		this.topSite = topSite;
    		this.ordering = order;
    }
    
    public Recommend(String name,String url,String icon){
		this.name = name;
		this.icon = icon;
		this.url = url;
    }
    
   public void setIcon(String icon){
	   this.icon = icon;
   }
   
   public static List<Recommend> getAll(){
	   List<Recommend> res = listAll(Recommend.class);
	   Collections.sort(res);
	   return res;
   }
   
   public static List<Recommend> getTopSite(){
	   List<Recommend> res = find(Recommend.class, "top_site=1");
	   Collections.sort(res);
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
    
    public boolean isTopSite(){
    		return topSite == 1;
    }
    
    public int getOrder(){
    	return ordering;
    }
    
    /**
     * Runs a count query on TopSite on every call, so sorting a list does database work for each
     * comparison.
     */
    public boolean added(){
    		return (TopSite.count(TopSite.class, "name=?",new String[]{name}) != 0);
    }
    
    @Override
    public int compareTo(Recommend another) {
    	
    	// Only the added state decides the order. A site that is not added ranks first, and equal
    	// states return 0, so the stable Collections.sort keeps the stored order within each
    	// group.
    	final boolean added1 = added();
    	final boolean added2 = another.added();
    	if(added1 == added2)
    		return 0;
  	if(added1)
  		return 1;
    	return -1;
    }
    
    public static void update(JSONArray array){
		final int length = array.length();
		
		try {
			// Deletes the old rows first so the table holds only the new array; a failed delete is
			// logged and the inserts still run.
			if(Recommend.count(Recommend.class) > 0){
				Recommend.deleteAll(Recommend.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		for(int i=0;i<length;i++){
			// An entry with a missing key or a wrong type is logged and skipped; the entries after
			// it are still saved.
			try {
				JSONObject object = array.getJSONObject(i);
				String name = object.getString(ApiKeys.keyName);
				String url = object.getString(ApiKeys.keyUrl);
				int topSite = (object.getBoolean(ApiKeys.keyTopSite)?1:0);
				int order = object.getInt(ApiKeys.keyOrder);
				
				Recommend r = new Recommend(name, url,topSite,order);
				r.save();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
    
}
