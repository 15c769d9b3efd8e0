package tsi.tarak.sensor.filter;

/**
 * Two-state filter for a single axis, holding angle and gyro bias with a 2x2 covariance P.
 * onPredict advances the state with a rate, and onUpdate corrects it with a measured angle.
 */
public class KalmanFilter {

	protected float dt;		//delta time
	protected float R_angle;	//angle measurement noise
	protected float Q_gyro;		//gyro bias process noise
	protected float Q_angle;	//angle process noise
	protected float x_bias;
	protected float x_rate;
	protected float x_angle;
	protected float P_00, P_01, P_10, P_11;

	public void initialize( float dt, float R_angle, float Q_gyro, float Q_angle ) {
		x_bias = 0;
		x_rate = 0;
		x_angle = 0;
		this.dt = dt;
		this.R_angle = R_angle;
		this.Q_gyro = Q_gyro;
		this.Q_angle = Q_angle;
		P_00 = 1;
		P_01 = 0;
		P_10 = 0;
		P_11 = 1;
	}

	public void onPredict( float dot_angle ) {

		float	gyro_rate_unbiased, Pdot_00,
				Pdot_01, Pdot_10, Pdot_11;

		gyro_rate_unbiased = dot_angle - x_bias;

		// Discrete Riccati equation
		Pdot_00 = Q_angle - P_01 - P_10;
		Pdot_01 = -P_11;
		Pdot_10 = -P_11;
		Pdot_11 = Q_gyro;

		/*
		 * Differential equation for x_angle: x_angle_dot = dot_angle - x_bias
		 * This state is propagated using explicit Euler forward Euler approximation:
		 * x_angle(n+1) = x_angle(n) + dt*(dot_angle-x_bias)
		 */
		x_rate = gyro_rate_unbiased;
		// Forward Euler step; it assumes dt stays the same between predictions.
		x_angle += (dot_angle - x_bias) * dt;

		P_00 += dt * Pdot_00;
		P_01 += dt * Pdot_01;
		P_10 += dt * Pdot_10;
		P_11 += dt * Pdot_11;
	}

	public float onUpdate( float angle_measured ) {

		float S, K_0, K_1, y;

		// Kalman Gain
		y = angle_measured - x_angle;
		// Example: P_00 of 1 and R_angle of 0.3 give S 1.3 and K_0 about 0.77, so the angle moves
		// 77% of the way toward the measurement.
		S = R_angle + P_00;
		K_0 = P_00 / S;
		K_1 = P_10 / S;

		// Update covariance matrix; P_10 and P_11 use the prior P_00 and P_01
		float P_00_prior = P_00, P_01_prior = P_01;
		P_00 -= P_00 * K_0;
		P_01 -= P_01 * K_0;
		P_10 -= P_00_prior * K_1;
		P_11 -= P_01_prior * K_1;

		x_angle += K_0 * y;
		x_bias += K_1 * y;
		return x_angle;
	}
}
