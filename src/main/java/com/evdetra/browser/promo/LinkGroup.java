/*
 * Groups a titled list of links that can be switched on or off, plus one primary link, and parses
 * it all from a JSON object in fromJson.
 */
package com.evdetra.browser.promo;

import android.text.TextUtils;

import com.evdetra.browser.network2.ApiKeys;
import com.evdetra.browser.util.ObjectUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkGroup {
     Link primaryLink;
     boolean enabled=false;
     String title="";
     ArrayList<Link> links=new ArrayList<>();

     /**
      * Default state: disabled, empty title, no links and no primary link, so hasValidPrimaryLink
      * is false.
      */
     public  LinkGroup(){

     }

    public LinkGroup(boolean enabled, String title) {
        this.enabled = enabled;
        this.title = title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<Link> getLinks() {
        return links;
    }

    public void setLinks(ArrayList<Link> links) {
        this.links = links;
    }

    public Link getPrimaryLink() {
        return primaryLink;
    }

    public void setPrimaryLink(Link primaryLink) {
        this.primaryLink = primaryLink;
    }

    public int getLinkCount(){
        return ObjectUtils.isEmpty(links) ? 0 :links.size();
    }

    /**
     * True only when a primary link exists, has a non-empty URL and is enabled; a group whose
     * primary object could not be parsed has a null primary and fails here.
     */
    public boolean hasValidPrimaryLink(){
         return primaryLink!=null && !TextUtils.isEmpty(primaryLink.getUrl()) && primaryLink.isEnabled();
    }

    /**
     * All four keys are required. If one is missing, or a banner entry is not an object, the whole
     * group comes back null. A banner that Link.fromJson cannot parse is dropped and the others
     * are kept, while an unparsable primary object leaves primaryLink null.
     */
    public static LinkGroup fromJson( JSONObject obj){
          LinkGroup item =null;

          try{
              String title=   obj.getString(ApiKeys.keyAppId);
              JSONArray banners=  obj.getJSONArray(ApiKeys.keyBanners);
              boolean visibility=  obj.getBoolean(ApiKeys.keyVisibility);
              Link primary=   Link.fromJson(obj.getJSONObject(ApiKeys.keyInter));
              ArrayList<Link> linkList =new  ArrayList<Link>();


              for (int i = 0; i < banners.length(); i++) {
                  JSONObject jsonBanner = banners.getJSONObject(i);
                  Link promo=  Link.fromJson(jsonBanner);

                  if(promo!=null){
                      linkList.add(promo);
                  }
              }


              item=new LinkGroup( visibility, title);
              item.setLinks( linkList);
              item.setPrimaryLink(primary);

          }
          catch (JSONException ex){
              ex.printStackTrace();
          }

          return item;
    }




}
