/*
 * Read-only access to an object's local and world translation, rotation and scale in double
 * precision, plus a name.
 */
package com.ralriren;

import com.ralriren.utils.math.Quaternion;
import com.ralriren.utils.math.Vector3d;

public interface TransformationProvider
{

	Vector3d getLocalTranslation();

	Quaternion getLocalRotation();

	Vector3d getLocalScale();

	Vector3d getWorldTranslation();

	Quaternion getWorldRotation();

	Vector3d getWorldScale();

	String getName();
}
