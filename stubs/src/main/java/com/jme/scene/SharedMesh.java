/* Stand-in for jME 1.0's com.jme.scene.SharedMesh: written from the game's calls; not jME's code. */
package com.jme.scene;

import com.jme.math.Quaternion;
import com.jme.math.Vector3f;
import com.jme.scene.batch.TriangleBatch;

/**
 * Another instance of a mesh: its batches use the target's buffers; it starts with a copy of the
 * target's local transform.
 */
public class SharedMesh extends TriMesh
{
	private static final long serialVersionUID = 1L;

	private final TriMesh target;

	public SharedMesh(String name, TriMesh target)
	{
		super(name);
		this.target = target instanceof SharedMesh ? ((SharedMesh) target).getTarget() : target;
		clearBatches();
		for (int i = 0; i < target.getBatchCount(); i++)
		{
			TriangleBatch source = target.getBatch(i);
			TriangleBatch batch = new TriangleBatch();
			// Takes the target's buffers once; jME's shared batches read the target's current
			// buffers instead.
			batch.setVertexBuffer(source.getVertexBuffer());
			batch.setNormalBuffer(source.getNormalBuffer());
			batch.setColorBuffer(source.getColorBuffer());
			for (int unit = 0; unit < source.getTextureBuffers().size(); unit++)
			{
				batch.setTextureBuffer(source.getTextureBuffers().get(unit), unit);
			}
			batch.setIndexBuffer(source.getIndexBuffer());
			batch.setVertexCount(source.getVertexCount());
			batch.setTriangleQuantity(source.getTriangleCount());
			batch.setDefaultColor(source.getDefaultColor());
			if (source.getModelBound() != null)
			{
				batch.setModelBound(source.getModelBound().clone(null));
			}
			addBatch(batch);
		}
		setLocalTranslation(new Vector3f(target.getLocalTranslation()));
		setLocalRotation(new Quaternion(target.getLocalRotation()));
		setLocalScale(new Vector3f(target.getLocalScale()));
	}

	public TriMesh getTarget()
	{
		return target;
	}
}
