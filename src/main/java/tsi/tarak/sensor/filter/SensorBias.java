package tsi.tarak.sensor.filter;

/**
 * Accumulates samples to compute their mean and variance.
 *
 */
public class SensorBias {
	
	protected int mCount;
	protected int mSample;
	protected float[] mSum = { 0.0f, 0.0f, 0.0f };
	protected float[] mSumSq = { 0.0f, 0.0f, 0.0f };
	
	/**
	 * 
	 * @param samples is the total number to update you will use to perform update with. 
	 */
	public SensorBias( int samples ) {
		mCount = 0;
		mSample = samples;
	}
	
	/**
	 * @return average value between count update calls
	 */
	public float[] getMean() {
		// With mCount at 0, each element is 0/0, which is NaN in float.
		float[] mean = { mSum[0]/mCount, mSum[1]/mCount, mSum[2]/mCount };
		return mean;
	}
	
	/**
	 * 
	 * @return variance of the values from the mean between number of update calls
	 */
	public float[] getVariance() {
		float[] variance = new float[3];
		float[] mean = getMean();
		// Variance is the mean of the squares minus the square of the mean: samples 1 and 3 give
		// 10/2 - 2*2 = 1.
		variance[0] = (mSumSq[0]/mCount - mean[0]*mean[0]);
		variance[1] = (mSumSq[1]/mCount - mean[1]*mean[1]);
		variance[2] = (mSumSq[2]/mCount - mean[2]*mean[2]);
		return variance;
	}
	
	/**
	 * 
	 * @param input is the values to process
	 * @return true once the number of calls to onUpdate has reached the sample count
	 */
	public boolean onUpdate( float[] input ) {
		
		mSum[0] += input[0];
		mSum[1] += input[1];
		mSum[2] += input[2];
		
		mSumSq[0] += (input[0]*input[0]);
		mSumSq[1] += (input[1]*input[1]);
		mSumSq[2] += (input[2]*input[2]);
		
		++mCount;
		// Returns true from the sample-th call onward, and the sums keep growing after that.
		return mSample <= mCount;
	}
}
