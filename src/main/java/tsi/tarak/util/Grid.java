/*
 * Builds the arrays for drawing a terrain grid: random height maps, RGBA colors, vertex positions
 * and a strip of indices. Vertices go row by row with the column varying fastest, so vertex
 * r*numVertCols+c is the one GenIndicesGrid numbers, and the grid is centered on the given x, y,
 * z. Height maps are indexed [column][row], so one from GenRandomHeightMap(width, depth, ...) fits
 * numVertCols = width and numVertRows = depth.
 */
package tsi.tarak.util;

import java.util.Random;

public class Grid {
	
	/**
	 * Generates a colored array
	 */
    public static float[] GenColorArray(float[][] heightMap, int width, int depth)
    {
    	float[] colors = new float[width * depth * 4];
    	int i = 0;
    	float y;

    	// Without a height map each vertex gets a random height from 0 to 19, so the colors still
    	// vary.
    	Random rand = null;
    	if(heightMap == null)
    		rand = new Random(System.currentTimeMillis());
    	
    	for(int r = 0 ; r < depth ; r++)
    		for(int c = 0 ; c < width ; c++) {
    			
    			if(rand != null)
    				y = rand.nextInt(20);
    			else
    				y = heightMap[c][r];

    			// Height 0 is opaque blue; heights up to 10 are brown scaled by 10/y, so 10 gives
    			// (0.53, 0.27, 0.07) and 5 gives twice that; higher ones are green fading with
    			// height, 150 giving 0.5.
    			if(y == 0) {
    				colors[i++] = 0;
    				colors[i++] = 0;
    				colors[i++] = 1;
    				colors[i++] = 1;
    			}
    			else
    			if(y <= 10) {
    				y = y / 10;
    				colors[i++] = 0.53f / y;
    				colors[i++] = 0.27f / y;
    				colors[i++] = 0.07f / y;
    				colors[i++] = 1;	
    			}
    			else {
    				colors[i++] = 0;
    				colors[i++] = 1 - y / 300;
    				colors[i++] = 0;
    				colors[i++] = 1;
    			}
    		}
    	
    	return colors;
    }
	
	/**
	 * Generates the swipe indices for a grid based on the number of vertex rows and columns given
	 */
    public static short[] GenIndicesGrid(int numVertRows, int numVertCols) {

    	int numCellRows = numVertRows - 1;
    	int numCellCols = numVertCols - 1;
    	int next = numCellCols + 1;
    	int neg = numCellCols;
    	int pos = numCellCols + 2;
    	// One zigzag of 2*numCellCols indices plus one turning index per cell row, and one closing
    	// index; indices are shorts, so the grid must stay under 32768 vertices.
    	int numIndices = numCellRows * (numCellCols * 2 + 1) + 1;
    	short[] indices = new short[numIndices];

    	int i = 0;
    	short s = 0;
    	// Snakes across the grid: even cell rows go left to right, odd rows back right to left, by
    	// switching the step back between numCellCols and numCellCols+2. For 3x3 vertices the
    	// result is 0,3,1,4,2,5,8,4,7,3,6.
    	int ni = neg;
    	for(int r = 0 ; r < numCellRows ; r++) {

    		for(int x = 0 ; x < numCellCols ; x++) {
    			indices[i++] = s;
    			s += next;
    			indices[i++] = s;
    			s -= ni;
    		}

    		indices[i++] = s;
    		s += next;

    		if(ni == neg)
    			ni = pos;
    		else
    			ni = neg;

    	}
    	indices[i++] = s;

    	return indices;
    }
	  
    /**
     * Generates a random height map
     * 
     * @param maxHeight - Exclusive upper bound of the generated heights
     */
    public static float[][] GenRandomHeightMap(int width, int depth, int maxHeight) {

		float[][] heightMap = new float[width][depth];
		Random rand = new Random(System.currentTimeMillis());
		
		for(int r = 0 ; r < width ; r++)
			for(int c = 0 ; c < depth ; c++)
				heightMap[r][c] = rand.nextInt(maxHeight);
		
		return heightMap;
	}
	    
	
	/**
	 * Fills the vertex array for GL using the heights of the height map
	 */
	public static float[] GenVerticesGrid(float[][] heightMap, int numVertRows, int numVertCols, float cellWidth, float cellDepth, float x, float y, float z) {

		float[] vertices = new float[numVertRows * numVertCols * 3];
		int i = 0;
		
		int numCellRows = numVertRows - 1;
		int numCellCols = numVertCols - 1;
		float width = numCellCols * cellWidth;
		float depth = numCellRows * cellDepth;
		float halfWidth = width / 2;
		float halfDepth = depth / 2;
		// Starts at the corner (-halfWidth, -halfDepth) so the grid spans equally around the
		// offset; 3 columns with cellWidth 1 give x of -1, 0 and 1.
		float zPos = -halfDepth;
		float xPos = -halfWidth;
		
		for(int r = 0 ; r < numVertRows ; r++) {
			for(int c = 0 ; c < numVertCols ; c++) {
				vertices[i++] = xPos + x;
				// Read as [column][row], as GenRandomHeightMap and GenColorArray index it; the map must
				// cover numVertCols by numVertRows.
				vertices[i++] = heightMap[c][r] + y;
				vertices[i++] = zPos + z;
				xPos += cellWidth;
			}
			xPos = -halfWidth;
			zPos += cellDepth;
		}
		
		return vertices;
	}

	/**
	 * Fills the vertex array for a flat GL grid
	 */
	public static float[] GenVerticesGrid(int numVertRows, int numVertCols, float cellWidth, float cellDepth, float x, float y, float z) {

		float[] vertices = new float[numVertRows * numVertCols * 3];
		int i = 0;
		
		int numCellRows = numVertRows - 1;
		int numCellCols = numVertCols - 1;
		float width = numCellCols * cellWidth;
		float depth = numCellRows * cellDepth;
		float halfWidth = width / 2;
		float halfDepth = depth / 2;
		float zPos = -halfDepth;
		float xPos = -halfWidth;
		
		for(int r = 0 ; r < numVertRows ; r++) {
			for(int c = 0 ; c < numVertCols ; c++) {
				vertices[i++] = xPos + x;
				vertices[i++] = 0 + y;
				vertices[i++] = zPos + z;
				xPos += cellWidth;
			}
			xPos = -halfWidth;
			zPos += cellDepth;
		}
		
		return vertices;
	}
}
