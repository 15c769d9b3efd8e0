/*
 * Holds one shared set of map-display filter switches plus a search range and a scale, reached
 * through the lazily created instance returned by Instance(). Callers read each switch through its
 * is_ getter and change it through its set_ method. The setters for the marina group and its gas,
 * diesel and pumpout flags keep the parent and child flags in step with each other.
 * resetActiveCaptain turns every switch in the ActiveCaptain group back on in one call.
 */
package com.lanlavo.data_old;

public class FilterManager 
{
	/**
	 * Created on the first Instance() call and reused after that, so every caller of Instance()
	 * reads and writes the same flags.
	 */
	private static FilterManager _instance = null;
	
	/**
	 * The constructor is public, so an object built here directly has its own flags and does not
	 * share state with the one returned by Instance().
	 */
	public FilterManager()
    {
    }

	
	/**
	 * Creates the shared object the first time it is called and returns that same object on every
	 * later call.
	 */
	public static FilterManager Instance()
	{
		if (_instance == null)
		{
			_instance = new FilterManager();
		}
		return _instance;
	}

    /**
     * Top-level category switches, all on by default, so nothing is filtered out until a caller
     * turns a category off.
     */
    private boolean _navAids = true;
    private boolean _AIS_E = true;
    private boolean _AIS_AB = true;
    private boolean _activeCaptainMarinas = true;
    private boolean _activeCaptainLocal = true;
    private boolean _activeCaptainHazards = true;
    private boolean _activeCaptainAnchorages = true;
    private boolean _pois = true;

    /**
     * Marina service sub-filters start off even though the marina category starts on;
     * resetActiveCaptain is the only bulk path that turns them on.
     */
    private boolean _activeCaptainMarinas_gas = false;
    private boolean _activeCaptainMarinas_diesel = false;
    private boolean _activeCaptainMarinas_pumpout = false;

    /**
     * Local-feature sub-filters start on, matching their parent category.
     */
    private boolean _activeCaptainLocal_bridge = true;
    private boolean _activeCaptainLocal_lock = true;
    private boolean _activeCaptainLocal_dam = true;
    private boolean _activeCaptainLocal_ferry = true;
    private boolean _activeCaptainLocal_inlet = true;
    private boolean _activeCaptainLocal_boatramp = true;
    private boolean _activeCaptainLocal_marinestore = true;
    private boolean _activeCaptainLocal_towing = true;
    private boolean _activeCaptainLocal_walmart = true;
	private boolean _activeCaptainLocal_airport = true;

    /**
     * Stored as a plain int with no bounds check; the setter accepts zero or negative values
     * unchanged.
     */
    private int _rangeInMeters = 5000;
    /**
     * Default of 50, stored without validation; this class only holds the value and does not
     * interpret it.
     */
    private int _scale = 50;




    public int get_rangeInMeters() {
        return _rangeInMeters;
    }


    public int get_scale() {
        return _scale;
    }


    public boolean is_activeCaptainAnchorages() {
        return _activeCaptainAnchorages;
    }


    public boolean is_activeCaptainHazards() {
        return _activeCaptainHazards;
    }


    public boolean is_activeCaptainLocal() {
        return _activeCaptainLocal;
    }


    public boolean is_activeCaptainLocal_airport() {
        return _activeCaptainLocal_airport;
    }


    public boolean is_activeCaptainLocal_boatramp() {
        return _activeCaptainLocal_boatramp;
    }


    public boolean is_activeCaptainLocal_bridge() {
        return _activeCaptainLocal_bridge;
    }


    public boolean is_activeCaptainLocal_dam() {
        return _activeCaptainLocal_dam;
    }


    public boolean is_activeCaptainLocal_ferry() {
        return _activeCaptainLocal_ferry;
    }


    public boolean is_activeCaptainLocal_inlet() {
        return _activeCaptainLocal_inlet;
    }


    public boolean is_activeCaptainLocal_lock() {
        return _activeCaptainLocal_lock;
    }


    public boolean is_activeCaptainLocal_marinestore() {
        return _activeCaptainLocal_marinestore;
    }


    public boolean is_activeCaptainLocal_towing() {
        return _activeCaptainLocal_towing;
    }


    public boolean is_activeCaptainLocal_walmart() {
        return _activeCaptainLocal_walmart;
    }


    public boolean is_activeCaptainMarinas() {
        return _activeCaptainMarinas;
    }


    public boolean is_activeCaptainMarinas_diesel() {
        return _activeCaptainMarinas_diesel;
    }


    public boolean is_activeCaptainMarinas_gas() {
        return _activeCaptainMarinas_gas;
    }


    public boolean is_activeCaptainMarinas_pumpout() {
        return _activeCaptainMarinas_pumpout;
    }


    public boolean is_AIS_AB() {
        return _AIS_AB;
    }


    public boolean is_AIS_E() {
        return _AIS_E;
    }


    public boolean is_navAids() {
        return _navAids;
    }


    public boolean is_pois() {
        return _pois;
    }


    /**
     * Sets the four ActiveCaptain categories and all their sub-flags to true, including the marina
     * service flags that start false. navAids, both AIS flags, pois, range and scale are left
     * untouched.
     */
    public void resetActiveCaptain()
    {
    	_activeCaptainMarinas = true;
    	_activeCaptainLocal = true;
    	_activeCaptainHazards = true;
    	_activeCaptainAnchorages = true;
    	
    	_activeCaptainMarinas_gas = true;
    	_activeCaptainMarinas_diesel = true;
    	_activeCaptainMarinas_pumpout = true;
    	
    	_activeCaptainLocal_bridge = true;
    	_activeCaptainLocal_lock = true;
    	_activeCaptainLocal_dam = true;
    	_activeCaptainLocal_ferry = true;
    	_activeCaptainLocal_inlet = true;
    	_activeCaptainLocal_boatramp = true;
    	_activeCaptainLocal_marinestore = true;
    	_activeCaptainLocal_towing = true;
    	_activeCaptainLocal_walmart = true;
    	_activeCaptainLocal_airport = true;
    }


    public void set_activeCaptainAnchorages(boolean _activeCaptainAnchorages) {
        this._activeCaptainAnchorages = _activeCaptainAnchorages;
    }


    public void set_activeCaptainHazards(boolean _activeCaptainHazards) {
        this._activeCaptainHazards = _activeCaptainHazards;
    }


    public void set_activeCaptainLocal(boolean _activeCaptainLocal) {
        this._activeCaptainLocal = _activeCaptainLocal;
    }


    public void set_activeCaptainLocal_airport(boolean _activeCaptainLocal_airport) {
        this._activeCaptainLocal_airport = _activeCaptainLocal_airport;
    }


    public void set_activeCaptainLocal_boatramp(
            boolean _activeCaptainLocal_boatramp) {
        this._activeCaptainLocal_boatramp = _activeCaptainLocal_boatramp;
    }


    public void set_activeCaptainLocal_bridge(boolean _activeCaptainLocal_bridge) {
        this._activeCaptainLocal_bridge = _activeCaptainLocal_bridge;
    }


    public void set_activeCaptainLocal_dam(boolean _activeCaptainLocal_dam) {
        this._activeCaptainLocal_dam = _activeCaptainLocal_dam;
    }


    public void set_activeCaptainLocal_ferry(boolean _activeCaptainLocal_ferry) {
        this._activeCaptainLocal_ferry = _activeCaptainLocal_ferry;
    }


    public void set_activeCaptainLocal_inlet(boolean _activeCaptainLocal_inlet) {
        this._activeCaptainLocal_inlet = _activeCaptainLocal_inlet;
    }


    public void set_activeCaptainLocal_lock(boolean _activeCaptainLocal_lock) {
        this._activeCaptainLocal_lock = _activeCaptainLocal_lock;
    }


    public void set_activeCaptainLocal_marinestore(
            boolean _activeCaptainLocal_marinestore) {
        this._activeCaptainLocal_marinestore = _activeCaptainLocal_marinestore;
    }


    public void set_activeCaptainLocal_towing(boolean _activeCaptainLocal_towing) {
        this._activeCaptainLocal_towing = _activeCaptainLocal_towing;
    }


    public void set_activeCaptainLocal_walmart(boolean _activeCaptainLocal_walmart) {
        this._activeCaptainLocal_walmart = _activeCaptainLocal_walmart;
    }


    /**
     * Turning marinas off also clears gas, diesel and pumpout. Turning it on leaves those three as
     * they were, so for example after off then on, all three stay false until each is set again.
     */
    public void set_activeCaptainMarinas(boolean _activeCaptainMarinas) {
        this._activeCaptainMarinas = _activeCaptainMarinas;
        if (!_activeCaptainMarinas)
		{
			_activeCaptainMarinas_gas = _activeCaptainMarinas;
			_activeCaptainMarinas_diesel = _activeCaptainMarinas;
			_activeCaptainMarinas_pumpout = _activeCaptainMarinas;
		}
    }


    /**
     * Turning diesel on forces the marina category on, so a sub-filter is never on while its
     * parent is off. Turning it off never changes the parent.
     */
    public void set_activeCaptainMarinas_diesel(boolean _activeCaptainMarinas_diesel) {
        this._activeCaptainMarinas_diesel = _activeCaptainMarinas_diesel;
        if (_activeCaptainMarinas_diesel) _activeCaptainMarinas = true;
    }


    /**
     * Same rule as diesel: setting gas true with marinas false turns marinas back on, while diesel
     * and pumpout keep their current values.
     */
    public void set_activeCaptainMarinas_gas(boolean _activeCaptainMarinas_gas) {
        this._activeCaptainMarinas_gas = _activeCaptainMarinas_gas;
        if (_activeCaptainMarinas_gas) _activeCaptainMarinas = true;
    }


    /**
     * Same parent rule as gas and diesel: true forces marinas on, false affects only this flag.
     */
    public void set_activeCaptainMarinas_pumpout(boolean _activeCaptainMarinas_pumpout) {
        this._activeCaptainMarinas_pumpout = _activeCaptainMarinas_pumpout;
        if (_activeCaptainMarinas_pumpout) _activeCaptainMarinas = true;
    }


    public void set_AIS_AB(boolean _AIS_AB) {
        this._AIS_AB = _AIS_AB;
    }


    public void set_AIS_E(boolean _AIS_E) {
        this._AIS_E = _AIS_E;
    }


    public void set_navAids(boolean _navAids) {
        this._navAids = _navAids;
    }


    public void set_pois(boolean _pois) {
        this._pois = _pois;
    }


    /**
     * Overwrites the 5000 default with whatever int is passed.
     */
    public void set_rangeInMeters(int _rangeInMeters) {
        this._rangeInMeters = _rangeInMeters;
    }


    /**
     * Overwrites the scale of 50 with no range check.
     */
    public void set_scale(int _scale) {
        this._scale = _scale;
    }

	

	
	
}
