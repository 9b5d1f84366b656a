/*
 * Builds each frame's matrix from a Camera: the Y rotation is interpolated linearly between the
 * two degree values, and the Z depth grows or shrinks with time. The Camera's matrix is then
 * shifted so that the spin turns about the given centre. initialize must run before
 * applyTransformation, because only initialize creates the Camera.
 */
package com.elsatro.service.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕 Y 轴的 3D 翻转动画：角度从 fromDegrees 变到 toDegrees，旋转中心为 (centerX, centerY)。
 * 同时沿 Z 轴推远 depthZ：reverse 为 true 时由近到远(0 到 depthZ)，为 false 时由远到近(depthZ 到 0)。
 */
public class Rotate3dAnimation extends Animation {

    private final float mFromDegrees;
    private final float mToDegrees;
    private final float mCenterX;
    private final float mCenterY;
    private final float mDepthZ;
    private final boolean mReverse;
    private Camera mCamera;

    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
                             float depthZ, boolean reverse) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        mCenterX = centerX;
        mCenterY = centerY;
        mDepthZ = depthZ;
        mReverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // For example, going from 0 to 90 degrees at interpolatedTime 0.5 gives 45.
        float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
        // With depthZ 300 at interpolatedTime 0.25, this gives 75 when reverse is true and 225
        // when it is false.
        float depth = mReverse ? mDepthZ * interpolatedTime : mDepthZ * (1.0f - interpolatedTime);
        Matrix matrix = t.getMatrix();
        // save and restore stop one frame's translate and rotate from piling onto the next;
        // getMatrix copies the combined result into the Transformation's matrix.
        mCamera.save();
        mCamera.translate(0.0f, 0.0f, depth);
        mCamera.rotateY(degrees);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        // 以 (centerX, centerY) 为中心旋转
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }
}
