/*
 * Constants shared by the picker code: dispatcher message names, permission request codes that
 * ImagePicker uses as queryData keys and passes to JUtils.requestPerms, activity request codes
 * matched in ImagePicker.onActivityResult, and the FileProvider authority.
 */
package com.tornevan;

public class AppInfo {

  public final static String TAG = "com.tornevan";

  public final static String EXTRA_MESSAGE_ID_KEY = "google.message_id";
  public final static String EXTRA_MESSAGE_ID_KEY_SERVER = "message_id";

  public final static String EXTRA_FROM="google.message_id";

  public final static String CHOSEN_IMAGE_MESSAGE = "com.tornevan.ImagePicker.chosenImage";
  public final static String CHOSEN_VIDEO_MESSAGE = "com.tornevan.ImagePicker.chosenVideo";
  public final static String CHOSEN_MESSAGE = "com.tornevan.ImagePicker.chosen";
  public final static String PICK_IMAGE_MESSAGE = "com.tornevan.ImagePicker.pickImage";
  public final static String PICK_VIDEO_MESSAGE = "com.tornevan.ImagePicker.pickVideo";
  public final static String TAKE_PHOTO_MESSAGE = "com.tornevan.ImagePicker.takePhoto";
  public final static String RECORD_VIDEO_MESSAGE = "com.tornevan.ImagePicker.recordVideo";

  // Request codes for permissions
  public final static int PERMISSION_FILE_WORK  = 0;
  /**
   * Codes 1 to 4 each pair with one of the four picker messages in ImagePicker's dispatcher.
   */
  public final static int PERMISSION_PICK_IMAGE_MESSAGE  = 1;
  public final static int PERMISSION_TAKE_PHOTO_MESSAGE  = 2;
  public final static int PERMISSION_PICK_VIDEO_MESSAGE = 3;
  public final static int PERMISSION_RECORD_VIDEO_MESSAGE = 4;

  // contact picker
  public final static int REQUEST_PICK_CONTACT = 5;

  // Request codes for activity results
  public final static int PICK_IMAGE_ACTION = 609387939;
  /**
   * PICK_VIDEO_ACTION is matched in onActivityResult, but pickMedia starts both pick types with
   * PICK_IMAGE_ACTION.
   */
  public final static int PICK_VIDEO_ACTION = 609387941;
  public static final int TAKE_PHOTO_ACTION = 704546632;
  public static final int RECORD_VIDEO_ACTION = 821967105;

  /**
   * FileProvider.getUriForFile throws IllegalArgumentException if no provider with this authority
   * is configured.
   */
  public static String AUTHORITY = "ERROR.exe.fileprovider";

}
