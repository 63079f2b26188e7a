package mobility.ge.lilomall;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host-side fix, not app code: appcompat 23.2.1 wraps each activity's Resources in
 * TintResources through the public Resources(AssetManager, DisplayMetrics, Configuration)
 * constructor, which under Robolectric keeps the system class loader, so a default ProgressBar
 * (every slider page has one) fails to inflate. On a device it works.
 */
@Implements(Resources.class)
public class ShadowTintResources extends ShadowResources {

    @Implementation
    protected void __constructor__(AssetManager assets, DisplayMetrics metrics, Configuration config) {
        Resources resources = (Resources) ReflectionHelpers.getField(this, "realResources");
        Shadow.invokeConstructor(Resources.class, resources,
                ClassParameter.from(AssetManager.class, assets),
                ClassParameter.from(DisplayMetrics.class, metrics),
                ClassParameter.from(Configuration.class, config));
        ReflectionHelpers.setField(resources, "mClassLoader", Resources.class.getClassLoader());
    }
}
