/*
 * Reads device settings from an XML document and answers queries for groups, group names and
 * single settings in the language picked from the device locale. loadDocument parses the external
 * settings file if it exists, else the bundled raw resource, and caches the result in the shared
 * document field for later calls. getLanguageIndex turns the locale into a settings index once and
 * caches it, and every query builds its XPath on /device/settings with that index. putIndex and
 * getIndex keep a separate per-device-type index map. All of this state lives in the single
 * instance from getInstance.
 */
package device.settings;

import android.content.Context;
import android.os.Environment;

import app.media.util.Logger;

import com.mimevex.m.pano.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class SettingsReader {

	/**
	 * Created on the first getInstance call.
	 */
	private static SettingsReader instance = null;
	
	private final String settingsFileName = "settings.xml";
	
	private final String menuFileName = "menu.cfg";
	
	private String filePath;
	
	/**
	 * Created on the first putIndex call.
	 */
	private Map<String, Integer> indexCache;
	
	/**
	 * Stays null until a load succeeds, so a failed parse is tried again on the next call.
	 */
	Document document = null;
	
	/**
	 * -1 means the locale has not been resolved yet.
	 */
	private int languageIndex = -1;
	
	public static SettingsReader getInstance(){
		if(instance == null){
			instance = new SettingsReader();
		}
		return instance;
	}
	
	private Document loadDocument(Context context){
		if(document != null){
			return document;
		}
		
		File configFile = null;
		// getFilePath falls back to settings.xml under external storage, so a file is always tried
		// before the bundled resource.
		if(getFilePath() != null && !getFilePath().equals("")){
			configFile = new File(getFilePath());
		}
		
		SAXReader reader = new SAXReader();
		// If a feature cannot be set, the error is printed and parsing goes on with the reader's
		// defaults.
		try {
			// Do not resolve external entities or DTDs
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		try {
			if(configFile != null && configFile.exists()){
				document = reader.read(configFile);
			}else{
						document = reader.read(context.getResources().openRawResource(R.raw.settings));
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		if(document != null){
			Logger.log("RPSettingUtil", "name=="+document.getName()+"path=="+document.getPath());
		}
		return document;
	}
	
	
	
	public SettingItem getSetting(Context context,int gid,int cid){
		
		Document document = loadDocument(context);
		
		if(document == null){
			return null;
		}
		
		
		List<Node> settingNodes = document
				.selectNodes("/device/settings[@index='"+getLanguageIndex(context)
						+"']/group[@index='"
						+ gid + "']/set[@index='"
						+ cid + "']");
		
		if(settingNodes.size() <= 0){
			Logger.log("RPSettingUtil", "gid:" + gid + " cid:" + cid + " list size <= 0");
			return null;
		}
		
		Element elementSetting = (Element) settingNodes.get(0);
		
		String idName = elementSetting.attributeValue("id");
		String name = elementSetting.attributeValue("name");  //设置项名称
		
		String cmdSend = elementSetting.attributeValue("cmd_send"); //设置发送命令
		long cmdSendValue = 0L;
		if(cmdSend != null && !cmdSend.equals("")){
			// Hex parse: "1A" gives 26; text that is not hex throws NumberFormatException out of
			// this method.
			cmdSendValue = Long.parseLong(cmdSend, 16);
		}
		
		String cmdResp = elementSetting.attributeValue("cmd_resp"); //设置回复命令
		long cmdRespValue = 0L;
		if(cmdResp != null && !cmdResp.equals("")){
			cmdRespValue = Long.parseLong(cmdResp, 16);
		}
		
		String uiType = elementSetting.attributeValue("ui_type");  //UI控件类型
		

		List<Node> settingValuesNodeList = elementSetting.selectNodes("value");
		int length = settingValuesNodeList.size();
		List<String> values = null;
		// Values are upper-cased; values stays null when there are no value children, which
		// SettingItem keeps as is.
		if(length > 0){
			values = new ArrayList<String>();
			for(int i = 0 ; i < length ; i++){
				Element e = (Element) settingValuesNodeList.get(i);
				values.add(e.getStringValue().toUpperCase());
			}
		}		
				
		return new SettingItem(idName, name, cmdSendValue, cmdRespValue, uiType,values);
	}

	/**
	 * 获取设置项名称
	 * 
	 * @param context
	 * @return List<List<String>>
	 */
	public List<List<String>> getSetNames(Context context) {
		// 1.load Document
		Document document = loadDocument(context);
		if (document == null) {
			return null;
		}

		// 2.get groups list
		List<Node> setListPath = document
				.selectNodes("/device/settings[@index='"+getLanguageIndex(context)
						+"']/group");
		List<List<String>> listGroups = new ArrayList<List<String>>();
		// Returns one list per group in document order, each holding the name attribute of its
		// sets; null if no group matches the language index.
		if (setListPath != null && setListPath.size() > 0) {
			for (int i = 0; i < setListPath.size(); i++) {
				Node nodeLi = setListPath.get(i);
				List<Node> setList = nodeLi.selectNodes("set");
				List<String> listSet = new ArrayList<String>();
				for (int j = 0; j < setList.size(); j++) {
					Node nodeSet = setList.get(j);
					Element elementSet = (Element) nodeSet;

					String setName = elementSet.attributeValue("name");
					listSet.add(setName);
				}

				listGroups.add(listSet);
			}
		} else {
			listGroups = null;
		}

		return listGroups;
	}
	
	/**
	 * A later call with the same deviceType replaces the earlier index.
	 */
	public void putIndex(String deviceType, int index){
		if(indexCache == null){
			indexCache = new HashMap<String, Integer>();
		}
		indexCache.put(deviceType, index);
	}
	
	/**
	 * The index last stored by putIndex, or 0 when none was.
	 */
	public int getIndex(String deviceType){
		if(indexCache == null || !indexCache.containsKey(deviceType)){
			return 0;
		}
		return indexCache.get(deviceType);
	}
	
	/**
	 * 获取设置类型(类别)名称.
	 */
	public List<String> getGroupNames(Context context){
		Document document = loadDocument(context);
		if(document == null){
			Logger.log("RPSettingUtil", "document == null");
			return null;
		}
		
		//获取gorup的名称列表
		String xPath = "/device/settings[@index='"+getLanguageIndex(context)
				+"']/group_type/value";
		Logger.log("RPSettingUtil", "xpath = " + xPath);
		List<Node> groupNames = document.selectNodes(xPath);
		Logger.log("RPSettingUtil", "group names length = " + groupNames.size());
		List<String> names = null;
		// names stays null when no element matches, so callers get null rather than an empty list.
		if(groupNames != null && groupNames.size() > 0){
			names = new ArrayList<String>();
			for(int i = 0; i < groupNames.size(); i++){
				Element eGroupName = (Element) groupNames.get(i);
				names.add(eGroupName.getStringValue());
				Logger.log("RPSettingUtil", "group names " + i + " = " + eGroupName.getStringValue());
			}
		}else{
			Logger.log("RPSettingUtil", "group names length <= 0");
		}
		
		return names;
	}
	
	public String getFilePath() {
		// The default path is cached in filePath, so Environment is read only once.
		if(filePath == null || "".equals(filePath)){
			filePath = Environment.getExternalStorageDirectory() + File.separator + settingsFileName;
		}
		
		return filePath;
	}
	
	public int getLanguageIndex(Context context){
		// Computed once; a later change of device locale is not picked up.
		if(languageIndex == -1){
			Locale locale = context.getResources().getConfiguration().locale;
			String lang = locale.getLanguage(); 
			String country = locale.getCountry();
			// Chinese becomes "zhCN" for China and "zhHK" for any other country; other languages
			// use the bare code such as "en".
			if(lang.equals("zh")){
				if(country.equals("CN")){
					lang += country;
				}else{
					lang += "HK";
				}
			}        
			
			Document document = loadDocument(context);
	        List<Node> languageNodes = null;
	        
	        languageNodes = document.selectNodes("/device/languages/language[@language_android='"+lang+"']");
	        Element element = null;
	        int value;
	        // With no language element whose language_android matches, index 2 is used.
	        if(languageNodes.size() <= 0){
	        	value = 2;
	        }else{
	        	element = (Element) languageNodes.get(0);
	        	Logger.log("RPSettingUtil", "language = " + lang + " value = " + element.getStringValue());
		        // The element's text must be a decimal integer, else NumberFormatException is
		        // thrown.
		        value = Integer.parseInt(element.getStringValue());
	        }
	        languageIndex = value;
		}
		return languageIndex;
	}
}
