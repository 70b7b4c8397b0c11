package brasaria.android.pay;

import android.content.Context;

/**
 * Looks resources up by name, so the SDK's code needs no R class of its own.
 */
public class Brasaria_GetResId {
	public static int GetId(Context context, String name, String type) {
		// Returns 0 when the app's package has no such resource.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static String GetString(Context context, String name) {
		// A missing string gives id 0, and getString then throws.
		return context.getString(GetId(context, name, "string"));
	}
}
