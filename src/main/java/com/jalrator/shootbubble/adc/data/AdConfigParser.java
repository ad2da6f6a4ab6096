/*
 * Turns a JSON config byte array into two lists of AppAd entries: promotions from the "tp" array
 * and apps from the "list" array. Construct the parser, call parse once, then read the getters.
 * parse also writes global values into AdConstants: the featured title, plus the apps and images
 * base URLs derived from AD_DS. The item parsers use those URLs to turn relative file names into
 * full ones. A malformed item is skipped with its stack trace, and an error in the document stops
 * parsing, keeping whatever was added so far.
 */
package com.jalrator.shootbubble.adc.data;

import android.text.TextUtils;

import com.jalrator.shootbubble.ads.AdConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigParser {
	private byte[] data;
	
	private List appList;
	private List promoList;
	private String appsBaseUrl;
	private String imagesBaseUrl;
	
	private void parsePromoItems(JSONArray tp){
		if(tp==null||tp.length()<=0){
			return;
		}
		for(int i=0;i<tp.length();i++){
			try {
				JSONObject jo = (JSONObject)tp.get(i);
				AppAd app = new AppAd();
				//url
				app.url=optString(jo,"url","");
				//adimg
				app.adImageUrl=optString(jo,"adimg","");
				//dlink
				app.downloadLink=optString(jo,"dlink","");
				//pname
				if(TextUtils.isEmpty(app.packageName)
						&& app.url!=null
						&& app.url.startsWith("market://details?id=")){
					app.packageName = app.url.substring("market://details?id=".length());
				}
				
				if(!TextUtils.isEmpty(appsBaseUrl) && appsBaseUrl.startsWith("http://")){
					if(!TextUtils.isEmpty(app.downloadLink)){
						app.downloadLink=appsBaseUrl+"/"+app.downloadLink;
					}else{
						//dlink字段为空的话，由广告图片名推出apk名
						String baseName=app.adImageUrl.replace("_tp.png", ".apk");
						app.downloadLink=appsBaseUrl+"/"+baseName;
					}
				}
								
				if(!TextUtils.isEmpty(appsBaseUrl) && appsBaseUrl.startsWith("http://")){
					if(!TextUtils.isEmpty(app.iconUrl)){
						app.iconUrl=imagesBaseUrl+"/"+app.iconUrl;
					}else{
						//icon字段为空的话，由广告图片名推出图标名
						String baseName=app.adImageUrl.replace("_tp.png", "_ic.png");
						app.iconUrl=imagesBaseUrl+"/"+baseName;	
					}
				}
				
				if(!TextUtils.isEmpty(imagesBaseUrl) && imagesBaseUrl.startsWith("http://") ){
					if(!TextUtils.isEmpty(app.adImageUrl)){
						app.adImageUrl=imagesBaseUrl+"/"+app.adImageUrl;
					}
				}
				
				if(app.isValidBanner()){
					promoList.add(app);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Defaults are version 100, category Casual, weight 10 and download false. A missing download
	 * link is derived from the bare icon name before the icon is prefixed, so "game_ic.png" gives
	 * apps/game.apk. A missing icon becomes the package name plus "_ic.png". Entries failing
	 * isCompleteInfo are dropped.
	 */
	private void parseAppItems(JSONArray list){
		if(list==null||list.length()<=0){
			return;
		}
		for(int i=0;i<list.length();i++){
			try {
				JSONObject jo = (JSONObject)list.get(i);
				AppAd app = new AppAd();
				//icon
				app.iconUrl=optString(jo,"icon", "");
				//name
				app.name=optString(jo,"name","");
				//desc
				app.description=optString(jo,"desc","");
				//pname
				app.packageName=optString(jo,"pname","");
				//url
				app.url=optString(jo,"url","");
				//version
				app.version=optInt(jo, "version", 100);
				//catogory
				app.category=optString(jo, "category", "Casual");
				//download
				app.download=optBoolean(jo, "download", false);
				//dlink
				app.downloadLink=optString(jo,"dlink","");
				//weight
				app.weight=optInt(jo, "weight", 10);
				
				if(TextUtils.isEmpty(app.packageName)
						&& app.url!=null
						&& app.url.startsWith("market://details?id=")){
					app.packageName = app.url.substring("market://details?id=".length());
				}
				
				//为dlink赋值
				if(!TextUtils.isEmpty(appsBaseUrl) && appsBaseUrl.startsWith("http://")){
					if(!TextUtils.isEmpty(app.downloadLink)){
						app.downloadLink=appsBaseUrl+"/"+app.downloadLink;
					}else{
						//dlink字段为空的话，由图标名推出apk名
						String baseName=app.iconUrl.replace("_ic.png", ".apk");
						app.downloadLink=appsBaseUrl+"/"+baseName;	
					}
				}
				
				if(!TextUtils.isEmpty(imagesBaseUrl) && imagesBaseUrl.startsWith("http://")){
					if(!TextUtils.isEmpty(app.iconUrl)){
						app.iconUrl=imagesBaseUrl+"/"+app.iconUrl;
					}else{
						//icon字段为空的话，由包名推出图标名
						app.iconUrl=imagesBaseUrl+"/"+app.packageName+"_ic.png";
					}
				}
				
				if(app.isCompleteInfo()){
					appList.add(app);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Accepts a number or a numeric string, after trimming. Zero, negatives and unparseable values
	 * give def, so " 12 " gives 12 and "0" gives def.
	 */
	public int optInt(JSONObject json, String key, int def) {
		try {
			if(json != null && json.has(key)) {
				String value = json.get(key).toString().trim();
				int result = Integer.parseInt(value);
				if(result > 0) {
					return result;
				}
			}
		} catch(JSONException e) {
		} catch(Exception e) {
		}
		
		return def;
	}
	
	/**
	 * A non-string value fails the cast and, like an empty string or an absent key, yields def.
	 */
	public String optString(JSONObject json, String key, String def) {
		String result = def;
		try {
			if(json != null && json.has(key)) {
				String value = (String)json.get(key);
				if(!TextUtils.isEmpty(value)) {
					result = value;
				}
			}
		} catch(JSONException e) {
		} catch(Exception e) {
		}
		
		return result;
	}
	
	/**
	 * Only "1", "on" or "true" give true, and the match is case-sensitive. Any other present value
	 * gives false even when def is true, so def applies only when the key is absent.
	 */
	public boolean optBoolean(JSONObject json, String key, boolean def) {
		boolean result = def;
		try {
			if (json != null && json.has(key)) {
				String value = json.get(key).toString().trim();
				if ("1".equals(value) || "on".equals(value) || "true".equals(value)) {
					result = true;
				} else {
					result = false;
				}
			}
		} catch (JSONException e) {
		} catch (Exception e) {
		}

		return result;
	}
	
	public AdConfigParser(byte[] data){
		this.data=data;
		appList=new ArrayList();
		promoList=new ArrayList();
	}
	
	public List getAppList(){
		return appList;
	}
	
	public List getPromoList(){
		return promoList;
	}
	
	public void parse(){
		try {
            // new String(data) decodes with the platform default charset. A null array ends up in
            // the generic catch.
            JSONObject jsonObj = new JSONObject(new String(data));
            //title
            AdConstants.featuredTitle = optString(jsonObj, "title", AdConstants.featuredTitle);
            
            if(!TextUtils.isEmpty(AdConstants.AD_DS)){
                String urlPrefix=AdConstants.AD_DS;
                int idx= urlPrefix.lastIndexOf('/');
                if(idx>0){
                	urlPrefix=urlPrefix.substring(0,idx);
                }
                idx=urlPrefix.lastIndexOf('/');
                if(idx>0){
                	urlPrefix=urlPrefix.substring(0,idx);
                }
                AdConstants.AD_APPS_DIR=urlPrefix+"/apps";
                appsBaseUrl=AdConstants.AD_APPS_DIR;
                AdConstants.AD_IMAGES_DIR=urlPrefix+"/images";
                imagesBaseUrl=AdConstants.AD_IMAGES_DIR;
            }
            if(jsonObj.has("tp")){
            	JSONArray tp = jsonObj.getJSONArray("tp");
            	parsePromoItems(tp);
            }
            
            if(jsonObj.has("list")){
            	//"list"
                JSONArray list = jsonObj.getJSONArray("list");
                parseAppItems(list);
            }           
        } catch (JSONException e) {  
            e.printStackTrace();  
        } catch (Exception e) {
			e.printStackTrace();
		}
	}
}
