package tsi.tarak.terrain;

/**
 * A source of ground heights for a world position.
 */
public interface ITerrain {
	/**
	 * @return the ground height, in GL units, at the given WGS84 position.
	 */
	public float getHeight(double latitude, double longitude);
}
