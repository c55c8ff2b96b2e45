/*
 * Maps an Android permission string to a user-facing name taken from string resources, and returns
 * null for any permission it does not list.
 */
package com.lanvavik.watchfaces.bits.common.util;

import android.Manifest;
import android.content.Context;

import com.lanvavik.watchfaces.bits.common.R;

public class PermissionUtil {
   public static String getPermissionFriendlyName(Context context, String permission) {
      String friendlyName = null;
      // A switch on a String throws NullPointerException when permission is null.
      switch (permission) {
      // Coarse and fine location share one friendly name.
      case Manifest.permission.ACCESS_COARSE_LOCATION:
      case Manifest.permission.ACCESS_FINE_LOCATION:
         friendlyName = context.getString(R.string.bits_permission_friendly_location);
         break;
      case Manifest.permission.READ_CALENDAR:
         friendlyName = context.getString(R.string.bits_permission_friendly_calendar);
         break;
      case Manifest.permission.READ_CALL_LOG:
         friendlyName = context.getString(R.string.bits_permission_friendly_call_log);
         break;
      case Manifest.permission.GET_ACCOUNTS:
         friendlyName = context.getString(R.string.bits_permission_friendly_contacts);
         break;
      // Matched by its literal string; it maps to the accounts name, while GET_ACCOUNTS maps to
      // the contacts name.
      case "com.google.android.gm.permission.READ_CONTENT_PROVIDER":
         friendlyName = context.getString(R.string.bits_permission_friendly_accounts);
         break;
      }

      return friendlyName;
   }
}
