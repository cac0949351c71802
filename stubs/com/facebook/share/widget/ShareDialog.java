// Stand-in for Facebook's SDK ShareDialog: the game only declares one.
package com.facebook.share.widget;

/**
 * Has no members, unlike the SDK's ShareDialog.
 */
public class ShareDialog {
}
