/*
 * Builds one Material 3 Shapes set once, in the static initializer, and returns that same instance
 * to every caller of the getter.
 */
package com.pelsavio.directpass.theme;

import androidx.compose.foundation.shape.RoundedCornerShape;
import androidx.compose.foundation.shape.RoundedCornerShapeKt;
import androidx.compose.material3.ShapeDefaults;
import androidx.compose.material3.Shapes;

public final class ShapeKt {
    private static final Shapes PwmShapes;

    static {
        // An Int argument selects the percent overload, so each corner is rounded at 10 percent of
        // the shape's smaller side rather than 10 dp.
        RoundedCornerShape shape = RoundedCornerShapeKt.RoundedCornerShape(10);

        // extraSmall and extraLarge keep their defaults
        PwmShapes = new Shapes(ShapeDefaults.INSTANCE.getExtraSmall(), shape, shape, shape, ShapeDefaults.INSTANCE.getExtraLarge());
    }

    public static final Shapes getPwmShapes() {
        return PwmShapes;
    }

}
