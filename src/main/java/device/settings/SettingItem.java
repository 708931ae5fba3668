/*
 * Holds one setting as SettingsReader builds it: an id, a display name, send and response command
 * codes, a UI type and the list of allowed values.
 */
package device.settings;

import java.util.List;

public class SettingItem
{
	private String idName;
	
	private String name;
	
	/**
	 * Parsed from hex text by SettingsReader; 0 when the attribute is missing or empty.
	 */
	private long cmdSend;
	
	/**
	 * No getter returns this; it is only shown by toString.
	 */
	private long cmdResp;
	
	private String uiType;
	
	/**
	 * Null, not empty, when the set element has no value children.
	 */
	private List<String> values;
	
	public SettingItem(String idName,String name,long cmdSend,long cmdResp,String uiType, List<String> values)
	{
		this.idName = idName;
		this.name = name;
		this.cmdSend = cmdSend;
		this.cmdResp = cmdResp;
		this.uiType = uiType;
		this.values = values;
	}
	
	public List<String> getValues()
	{
		return values;
	}
	public long getCmdSend()
	{
		return cmdSend;
	}
	public String getIdName()
	{
		return idName;
	}
	public String getName()
	{
		return name;
	}
	public String getUiType()
	{
		return uiType;
	}
	
	public String toString()
	{
		return "[id_name:"+idName+"]"
				+"[name:"+name+"]"
				+"[cmd_send:"+cmdSend+"]"
				+"[cmd_resp:"+cmdResp+"]"
				+"[ui_type:"+uiType+"]"
				+"[arrayValues:"+values+"]";
	}
	
	

}
