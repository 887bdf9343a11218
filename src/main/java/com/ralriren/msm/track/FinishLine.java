package com.ralriren.msm.track;

import com.jme.scene.Node;

/**
 * Finish line geometry a {@link Track} can hold. The race itself uses
 * com.ralriren.msm.gameobjects.FinishlineGameObject; nothing creates a FinishLine.
 */
public class FinishLine extends Node
{
}
