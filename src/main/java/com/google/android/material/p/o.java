package com.google.android.material.p;

import com.google.android.material.shape.ShapeAppearanceModel;

/**
 * Interface for view components holding an instance of {@link ShapeAppearanceModel}.
 *
 */
public interface o {
  /** Returns current assigned {@link ShapeAppearanceModel}. */
  ShapeAppearanceModel getShapeAppearanceModel();

  /** Sets current assigned {@link ShapeAppearanceModel}. */
  void setShapeAppearanceModel(ShapeAppearanceModel shapeAppearanceModel);
}
