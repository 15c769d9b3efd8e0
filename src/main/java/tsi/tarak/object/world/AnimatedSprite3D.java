/*
 * Has the same body as the animated billboard. It also extends Billboard, so it turns toward the
 * camera as well as animating. The parent texture-coordinate buffer goes to an Animator, and every
 * dt given to onUpdate is forwarded to it.
 */
package tsi.tarak.object.world;

import javax.microedition.khronos.opengles.GL10;

import tsi.tarak.texture.ManagedTexture;
import tsi.tarak.util.Animator;

public class AnimatedSprite3D extends Billboard {
	protected Animator mAnimator;

	public AnimatedSprite3D(
			ManagedTexture texture, 
			float x, float y, float z, 
			float width, float height, 
			float cellWidth, float cellHeight, 
			int startIndex, int stopIndex, 
			long updateInterval) {
		super(texture, x, y, z, width, height);
		mAnimator = new Animator(mTexCoordBuffer, texture.getWidth(), texture.getHeight(), cellWidth, cellHeight, startIndex, stopIndex, updateInterval);
	}
	public AnimatedSprite3D(
			ManagedTexture texture, 
			float x, float y, float z, 
			float width, float height, 
			float cellWidth, float cellHeight, 
			long updateInterval) {
		super(texture, x, y, z, width, height);
		mAnimator = new Animator(mTexCoordBuffer, texture.getWidth(), texture.getHeight(), cellWidth, cellHeight, updateInterval);
	}
	public Animator getAnimator() {
		return mAnimator;
	}
	@Override
	public void onUpdate(GL10 gl, long dt) {
		mAnimator.onUpdate(dt);
	}
	@Override
	public boolean requiresOnUpdate() { return true; }
}
