// Stand-in for the DiscreteScrollView library: shrinks each item toward the minimum scale as it leaves the centre.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public class ScaleTransformer {
    private float minScale;

    public void transformItem(View item, float posicion) {
        float escala = 1 - (1 - minScale) * Math.min(1, Math.abs(posicion));
        item.setScaleX(escala);
        item.setScaleY(escala);
    }

    public static class Builder {
        private ScaleTransformer transformer = new ScaleTransformer();

        public Builder setMinScale(float minScale) {
            transformer.minScale = minScale;
            return this;
        }

        public ScaleTransformer build() {
            return transformer;
        }
    }
}
