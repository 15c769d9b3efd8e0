/*
 * Holds the settings for a single map layer: its name, URL, a level number and refresh, enabled,
 * basemap and file flags. Values are read and written only through the getters and setters.
 */
package com.lanlavo.data_old;

public class MapLayerObject
{
	/**
	 * With no constructor, every field starts at the Java default: null strings, false flags and a
	 * level of 0.
	 */
	private String name;
	private String url;
    private boolean refresh;

    
    /**
     * The level is stored and returned exactly as set; this class does no ordering or range
     * checking on it.
     */
    private int level;
    
    private boolean enabled;
    private boolean basemap;
    private boolean file;

	public int getLevel() {
		return level;
	}
	
    public String getName() {
        return name;
    }
    
    public String getUrl() {
        return url;
    }
    
    public boolean isBasemap() {
        return basemap;
    }
    
    public boolean isEnabled() {
        return enabled;
    }
    
    public boolean isFile() {
        return file;
    }
    
    public boolean isRefresh() {
        return refresh;
    }
    
    public void setBasemap(boolean basemap) {
        this.basemap = basemap;
    }
    
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    public void setFile(boolean file) {
        this.file = file;
    }
    
	public void setLevel(int level) {
		this.level = level;
	}
    
    public void setName(String name) {
        this.name = name;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }
    
    public void setUrl(String url) {
        this.url = url;
    }
	
}
