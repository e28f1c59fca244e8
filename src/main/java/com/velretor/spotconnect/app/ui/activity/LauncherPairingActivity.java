/*
 * Shows a screen that lists paired and newly found Bluetooth devices in two expandable groups,
 * connects to the chosen or saved communicator, and then validates the logged-in user through it
 * before moving to the next screen. Results from the Bluetooth SDK, the authentication logic and
 * the sync manager come back as integer codes to one Handler, and its switch drives the progress
 * dialogs and the screen changes. After a connection (1541), a one-second timer counts while the
 * app waits for the reply (1553), and if no reply comes it sends a failure (1002). A successful
 * validation (1001) can start a full sync, whose steps 101–106, failure 99 and completion 100
 * update a sync dialog. SharedData.activity is set back to this activity at many entry points so
 * the shared dialog helpers attach here.
 */
package com.velretor.spotconnect.app.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.ui.databinder.BlueToothDeviceDataBinder;
import com.velretor.spotconnect.app.util.AuthenticationLogic;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.app.util.ShowAlertDialog;
import com.velretor.spotconnect.app.util.SyncManager;
import com.velretor.spotconnect.app.util.Utility;
import com.velretor.spotconnect.sdk.bluetoothhandler.BluetoothManager;
import com.velretor.spotconnect.sdk.communicationhandler.CommunicationManager;
import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.logger.SpotSDKLogger;
import com.velretor.spotconnect.sdk.utils.CommunicatorInfo;
import com.velretor.spotconnect.sdk.utils.GlobalConstants;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;
import com.velretor.spotconnect.sdk.utils.entities.response.QueryStatusEntity;

import java.util.ArrayList;
import java.util.Set;
import java.util.logging.Level;

/**
 * This class is used to show the screen of device list like Bluetooth Devices &
 * New Devices. Here User can select the available device to connect.
 */
public class LauncherPairingActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
    ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupCollapseListener,
    ExpandableListView.OnGroupExpandListener {

  private Button btnRefresh;
  ArrayList<String> pairedDevice_arr;
  /**
   * Stays null until the first newly found device is reported (code 1544). While it is null,
   * onGroupExpand keeps asking for a new device search.
   */
  ArrayList<String> otherBlueToothDevice_arr;

  /**
   * Static, so it outlives the instance. It is set on a failed validation and on back press, and
   * cleared again by onCreate and init.
   */
  public static boolean isDeviceValidationFailed;

  /**
   * Set only when code 1541 arrives while a connecting dialog exists. It is cleared on back press.
   */
  boolean isValidatingProgressShowing;

  private Button noDeviceFound;
  /** Log tag for this class */
  String TAG = LauncherPairingActivity.class.getSimpleName();
  /** Adapter holding the device groups and their entries */
  BlueToothDeviceDataBinder mBlueToothDeviceDataBinder;
  /** This variable used as custom expandable list view */
  ExpandableListView mExpandableList;
  /**
   * Created by showProgress only while SharedData.activity is this activity, and stays null until
   * then. That is why handler cases check it before dismissing.
   */
  private CustomProgressDialog progressDialog;
  /**
   * Built once in onCreate. The sync codes 101–106 and 99 call it without a null check, so those
   * codes must not arrive before onCreate.
   */
  private CustomProgressDialogForSync progressDialogForSync;
  /** used to check whether or not Refresh button pressed */
  boolean IsRefreshButtonPressed = false;

  /** Handler driving the validation timeout */
  Handler validationProgressHandler = new Handler();
  /**
   * Static flag, cleared before each sync starts and set by code 99. Code 100 reads it to decide
   * whether to record a new cache time.
   */
  private static boolean syncFailed = false;
  /** Custom handler to perform various operations. */
  private Handler mlauncherPairingActivityHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      // Each message points the shared activity at this screen, so any dialog the branches below
      // open through SharedData.activity attaches here.
      SharedData.activity = LauncherPairingActivity.this;
      switch (msg.what) {

        // Codes 101, 103 and 105 mark the messages, groups and contacts steps as loading. Codes
        // 102, 104 and 106 mark the same steps done.
        case 101:
          progressDialogForSync.setMessagesLoading();
          break;

        case 102:
          progressDialogForSync.setMessagesSyncDone();
          break;

        case 103:
          progressDialogForSync.setGroupsLoading();
          break;

        case 104:
          progressDialogForSync.setGroupsSyncDone();
          break;

        case 105:
          progressDialogForSync.setContactsLoading();
          break;

        case 106:
          progressDialogForSync.setContactsSyncDone();
          break;

        // sync failed: mark the step that was running
        case 99:
          if (null != progressDialogForSync) {
            // The dialog's current process is the loading code of the step that was running. For
            // example, a failure during groups (103) marks only groups failed.
            switch (progressDialogForSync.getCurrentProcess()) {
              case 105:
                progressDialogForSync.setContactSyncFailed();
                syncFailed = true;
                break;

              case 103:
                progressDialogForSync.setGroupSyncFailed();
                syncFailed = true;
                break;

              case 101:
                progressDialogForSync.setMessagesSyncFailed();
                syncFailed = true;
                break;
            }
          }
          break;

        // sync finished
        case 100:
          if (null != progressDialogForSync) {
            progressDialogForSync.dismiss();
          }
          // The last cache time is stored for the current user only when no step failed. A partial
          // sync therefore leaves the old timestamp, and the sync is offered again later.
          if (!syncFailed) {
            UserSharedPreference.getInstance(LauncherPairingActivity.this).setLastCacheTime(
                UserSharedPreference.getInstance(LauncherPairingActivity.this).getUserName(),
                System.currentTimeMillis());
          }
          new Utility(LauncherPairingActivity.this).setAlarmManager();

          // Whether or not the sync failed, the alarm is set and control passes to
          // AuthenticationLogic to pick the next screen.
          new AuthenticationLogic(LauncherPairingActivity.this, mlauncherPairingActivityHandler).startPerticularActivity();
          break;

        case 1540:
          if (progressDialog != null)
            progressDialog.dismiss();
          break;

        // connected to the communicator: request its id and start the validation timeout
        case 1541:
          if (progressDialog != null) {
            // The count is reset before the timeout runnable is posted, so each connection gets a
            // full wait of about eleven seconds (ten counted ticks plus the tick that gives up).
            isValidatingProgressShowing = true;
          }
          count = 0;
          if (validationProgressHandler != null)
            validationProgressHandler.postDelayed(validationProgressRunnable, 1000);
          // The address of the connected communicator becomes the saved one, so onCreate and the
          // Bluetooth-enable result reconnect to it next time.
          UserSharedPreference.getInstance(LauncherPairingActivity.this).setCommunicatorMacAddress(
              CommunicatorInfo.getInstance().getCommunicatorMACAddress());
          String commMacAddress =
              UserSharedPreference.getInstance(LauncherPairingActivity.this).getCommunicatorValidatedMacID();
          if (commMacAddress != null) {
            commMacAddress
                .equals(UserSharedPreference.getInstance(LauncherPairingActivity.this).getCommunicatorMacAddress());
          }
          CommunicationManager.getInstance(LauncherPairingActivity.this, this)
              .getCommunicatorId();
          break;

        case 1542:
          if (progressDialog != null)
            progressDialog.dismiss();
          break;

        case 1543:
          if (progressDialog != null)
            progressDialog.dismiss();
          break;

        // new device found while searching
        case 1544:
          // Creating the list marks that at least one new device was reported. From then on,
          // expanding a group no longer restarts discovery.
          if (otherBlueToothDevice_arr == null) {
            otherBlueToothDevice_arr = new ArrayList<String>();
          }
          // Group 1 is the new-devices group added in initListViewWithAdapter. The device string
          // arrives in msg.obj.
          mBlueToothDeviceDataBinder.addChildren(1, ((String) msg.obj));
          break;

        // validation process successful
        case 1001:
          if (null != progressDialog) {
            progressDialog.dismiss();
          }
          SpotSDKLogger.getInstance().logToFile(Level.INFO,
              "LauncherPairingActivity mlauncherPairingActivityHandler case CommonHandlerConstants.VALIDATION_PROCESS_SUCCESSFUL STARTING SERVICE");
          // The background Bluetooth service is started here and also on failure (1002) and on the
          // not-logged-in path of 1553, so it runs whatever the outcome.
          startService(new Intent().setAction(getResources().getString(R.string.action_background_bluetooth_service)).setPackage(getPackageName()));
          UserSharedPreference.getInstance(LauncherPairingActivity.this).setCommunicatorValidatedMacID(
              CommunicatorInfo.getInstance().getCommunicatorMACAddress());
          new Utility(LauncherPairingActivity.this).setAlarmManager();
          // When the user's cache is due, askForCacheUpdate runs the sync, and its code 100 later
          // chooses the next screen. Otherwise the next screen is chosen at once.
          if (new Utility(LauncherPairingActivity.this).isCacheUpdateAvailable(UserSharedPreference.getInstance(
              LauncherPairingActivity.this).getUserName())) {
            askForCacheUpdate(getResources().getString(R.string.cache_update_dialog_title), getResources().getString(
                R.string.cache_update_dialog_message));
          } else {
            new AuthenticationLogic(LauncherPairingActivity.this, mlauncherPairingActivityHandler)
                .startPerticularActivity();
          }
          break;

        // validation process failed
        case 1002:
          if (null != progressDialog) {
            progressDialog.dismiss();
          }
          SpotSDKLogger.getInstance().logToFile(Level.INFO,
              "LauncherPairingActivity mlauncherPairingActivityHandler case CommonHandlerConstants.VALIDATION_PROCESS_FAILED STARTING SERVICE");
          startService(new Intent().setAction(getResources().getString(R.string.action_background_bluetooth_service)).setPackage(getPackageName()));
          // Message.getData creates an empty Bundle when none was set, so the timeout's empty 1002
          // message also reaches the error dialog.
          Bundle data = msg.getData();
          if (data != null) {
            isDeviceValidationFailed = true;
            showErrorValidationDialogBox(getResources().getString(R.string.device_validation_failed) + " "
                + CommunicatorInfo.getInstance().getCommunicatorID());
          }
          break;

        // response from the communicator is ready
        case 1553:
          // Any reply stops the validation timeout. Setting count to -1 makes a run that is
          // already queued stop and reset the count instead of counting on.
          if (null != validationProgressHandler) {
            validationProgressHandler.removeCallbacks(validationProgressRunnable);
          }
          count = -1;
          if (msg.getData().getInt("Command Code") == 1) {
            // For command code 1, a user who is already logged in has the stored name, password
            // and region copied into SDKSharedData, then validation starts. A user who is not
            // logged in is sent to the login screen.
            if (UserSharedPreference.getInstance(LauncherPairingActivity.this).isAlreadyLoggedIn()) {
              if (progressDialog != null) {
                progressDialog.setMessage(getResources().getString(R.string.validation));
              }
              SDKSharedData.getInstance()
                  .setUserId(UserSharedPreference.getInstance(LauncherPairingActivity.this).getUserName());
              SDKSharedData.getInstance().setUserPassword(
                  UserSharedPreference.getInstance(LauncherPairingActivity.this).getUserPassword());
              SDKSharedData.getInstance().setUserBussinessRegion(
                  UserSharedPreference.getInstance(LauncherPairingActivity.this).getUserBusinessRegion());
              new AuthenticationLogic(LauncherPairingActivity.this, mlauncherPairingActivityHandler)
                  .checkValidationProcess();
            } else {
              Intent intent = new Intent(LauncherPairingActivity.this, LoginActivity.class);
              startActivity(intent);
              finish();
              SpotSDKLogger.getInstance().logToFile(Level.INFO,
                  "LauncherPairingActivity mlauncherPairingActivityHandler case BluetoothConstants.BluetoothState.RESPONSE_READY STARTING SERVICE");
              startService(new Intent().setAction(getResources().getString(R.string.action_background_bluetooth_service)).setPackage(getPackageName()));
            }
          } else if (msg.getData().getInt("Command Code") == GlobalConstants.CommmanCodeDecimal.COMMANDCODE_QUERYSTATUS) {
            // A query-status reply is kept in shared data only when it carries an entity.
            if (msg.obj != null) {
              SharedData.QUERY_STATUS_ENTITY_RESPONSE = (QueryStatusEntity) msg.obj;
            }
          }
          break;

        case 1545:
          if (mBlueToothDeviceDataBinder.getChildrenCount(0) == 0) {
            mBlueToothDeviceDataBinder.getChildrenCount(1);
          }
          break;

      }
    }

    // Runs only when a shared activity exists and the communicator is still connected, so
    // otherwise nothing further happens after code 1001. It shows a sync dialog the user cannot
    // cancel, clears the failure flag, and starts SyncManager with this handler.
    public void askForCacheUpdate(String TitleMessageInCaps, String BodyMessage) {

      if (null != SharedData.activity) {
        if (CommunicatorInfo.getInstance().isCommunicatorConnected()) {
          progressDialogForSync.setCancelable(false);
          progressDialogForSync.show();
          syncFailed = false;
          new SyncManager(SharedData.activity, mlauncherPairingActivityHandler).syncAll();
        }
      }
    }
  };
  Context context;
  boolean mFinishedStart = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.devicepairing);
    SharedData.activity = this;
    context = this;
    // SharedData.activity was just set to this activity, so the sync dialog is built on this
    // screen.
    progressDialogForSync = new CustomProgressDialogForSync(SharedData.activity);
    progressDialogForSync.getWindow().setBackgroundDrawable(
        getResources().getDrawable(android.R.color.transparent));
    // init must come first because the list setup reads the adapter and the list view it creates.
    init();

    initListViewWithAdapter();

    String commMacAddress = UserSharedPreference.getInstance(LauncherPairingActivity.this).getCommunicatorMacAddress();
    if (!IsRefreshButtonPressed) {
      if (commMacAddress != null && !CommunicatorInfo.getInstance().isCommunicatorConnected()) {
        connectToCommunicator(commMacAddress);
      }
    }

    // Setting some controls back to initialization state
    SharedData.activity = LauncherPairingActivity.this;
    IsRefreshButtonPressed = true;
    isDeviceValidationFailed = false;
    ContactTabScreen.reloadGroups = true;
    // When a connection already exists, no connect is made. A logged-in user goes straight to
    // validation with a progress dialog, and anyone else is sent to login.
    if (CommunicatorInfo.getInstance().isCommunicatorConnected()) {
      if (UserSharedPreference.getInstance(LauncherPairingActivity.this).isAlreadyLoggedIn()) {
        showProgress();
        // showProgress always creates the dialog here because SharedData.activity was set to this
        // activity just above.
        progressDialog.setMessage(getResources().getString(R.string.validation));
        SDKSharedData.getInstance().setUserId(UserSharedPreference.getInstance(LauncherPairingActivity.this).getUserName());
        SDKSharedData.getInstance().setUserPassword(
            UserSharedPreference.getInstance(LauncherPairingActivity.this).getUserPassword());
        SDKSharedData.getInstance().setUserBussinessRegion(
            UserSharedPreference.getInstance(LauncherPairingActivity.this).getUserBusinessRegion());
        new AuthenticationLogic(LauncherPairingActivity.this, mlauncherPairingActivityHandler).checkValidationProcess();
      } else {
        Intent intent = new Intent(LauncherPairingActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    SharedData.activity = LauncherPairingActivity.this;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Clearing the handler makes the timeout runnable skip sending its failure message after the
    // screen is gone.
    mlauncherPairingActivityHandler = null;
    if (validationProgressHandler != null) {
      validationProgressHandler.removeCallbacks(validationProgressRunnable);
      validationProgressHandler = null;
    }

    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
    if (progressDialogForSync != null) {
      progressDialogForSync.dismiss();
    }
    // Stops any discovery this screen started, so results are no longer delivered to it.
    BluetoothManager.getInstance().stopSearchingDevices(LauncherPairingActivity.this);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  /**
   * This function add all paired and new bluetooth device in custom expandable
   * lIst view
   */
  private void initListViewWithAdapter() {
    // The setup is posted to the handler, so it runs on the main thread after the current call,
    // such as onCreate, returns.
    mlauncherPairingActivityHandler.post(new Runnable() {

      @Override
      public void run() {
        /** Getting all paired bluetooth devices */
        Set<String> devices = null;
        try {
          // If reading paired devices fails, the error text is shown when one is available. The
          // paired group is still added, just without children.
          devices = BluetoothManager.getInstance().getPairedDevice(LauncherPairingActivity.this);
        } catch (SpotException e) {
          e.printStackTrace();
          String alertDialogMsg = new Utility(LauncherPairingActivity.this).getMessageFromException(e);
          if (null != alertDialogMsg) {
            if (null != SharedData.activity) {
              ShowAlertDialog showalert = new ShowAlertDialog(SharedData.activity);
              showalert.showDialog(getResources().getString(R.string.spot_messanger), alertDialogMsg);
            }
          }
        }
        /** Adding the group of paired devices */
        mBlueToothDeviceDataBinder.addGroup(getResources().getString(R.string.paired_device));
        /** Adding child of paired devices to paired devices group */
        if (devices != null && devices.size() > 0) {
          for (String device : devices) {
            mBlueToothDeviceDataBinder.addChildren(0, device);
          }
        }
        /** Adding the group of new devices */
        mBlueToothDeviceDataBinder.addGroup(getResources().getString(R.string.get_more_devices));
        try {
          // Each discovered device is reported back to the handler as code 1544 and added to group
          // 1.
          BluetoothManager.getInstance().searchNewDevices(LauncherPairingActivity.this, mlauncherPairingActivityHandler);
        } catch (SpotException e) {
          e.printStackTrace();
        }
        // Expanding each group also calls onGroupExpand, which asks for a new search while no new
        // device has been reported yet.
        mExpandableList.expandGroup(0);
        mExpandableList.expandGroup(1);
      }
    });
  }

  /**
   * This function is used to init instance of all widgets available in Custom
   * expandable list view
   */
  private void init() {

    // Sets up the widgets, the adapter and the listeners, and resets both validation flags.
    btnRefresh = (Button) findViewById(R.id.btnRefresh_devicepairing);
    noDeviceFound = (Button) findViewById(R.id.noDeviceFound);
    mExpandableList = (ExpandableListView) findViewById(R.id.elvForDevice_devicepairing);

    mBlueToothDeviceDataBinder = new BlueToothDeviceDataBinder(this);
    mExpandableList.setAdapter(mBlueToothDeviceDataBinder);
    mExpandableList.setOnChildClickListener(this);
    mExpandableList.setOnGroupExpandListener(this);
    mExpandableList.setOnGroupCollapseListener(this);
    btnRefresh.setOnClickListener(this);
    noDeviceFound.setOnClickListener(this);
    isDeviceValidationFailed = false;
    isValidatingProgressShowing = false;

  }

  @Override
  public void onClick(View v) {
    // Refresh closes the dialog, stops discovery and runs onCreate again. That reloads the layout
    // and both device groups, but it does not auto-connect.
    if (v == btnRefresh) {
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
      BluetoothManager.getInstance().stopSearchingDevices(LauncherPairingActivity.this);
      onCreate(null);
    } else if (v == noDeviceFound) {
      Intent intent = new Intent(LauncherPairingActivity.this, DeviceNotConnectedActivity.class);
      // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing instance of that screen.
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    SharedData.activity = LauncherPairingActivity.this;
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
    switch (requestCode) {

    // returned from the Bluetooth enable request
    case 1552:
      // Only RESULT_OK reconnects, and only when a communicator address was saved and Bluetooth
      // now reports enabled. Other results just leave the dialog dismissed.
      switch (resultCode) {
      case Activity.RESULT_OK:
        String commMacAddress = UserSharedPreference.getInstance(LauncherPairingActivity.this).getCommunicatorMacAddress();
        if (commMacAddress != null) {
          if (BluetoothManager.getInstance().isBluetoothEnable()) {
            connectToCommunicator(commMacAddress);
          }
        }
        break;
      }
      break;
    default:
      break;
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
  }

  @SuppressWarnings("deprecation")
  protected void onRestoreInstanceState(Bundle state) {
    // Makes sure the layout exists before the base class restores view state into it.
    ensureList();
    super.onRestoreInstanceState(state);
  }

  /**
   * Listener for custom expandable list view child item
   */
  @Override
  public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

    showProgress();
    // Receiving BlueTooth device details; the address is the last 17 characters
    String info = ((String) mBlueToothDeviceDataBinder.getChild(groupPosition, childPosition));
    // The device entry must end with a 17-character MAC address. For example, an entry such as
    // "Name AA:BB:CC:DD:EE:FF" gives the address "AA:BB:CC:DD:EE:FF" (6 pairs × 2 + 5 colons =
    // 17). A shorter entry throws.
    String address = info.substring((info.length() - 17));

    try {
      // The outcome of the connection comes back to the handler. Returning true marks the click as
      // handled.
      BluetoothManager.getInstance().connectWithCommunicator(address, mlauncherPairingActivityHandler);
    } catch (SpotException e) {
      e.printStackTrace();
      String alertDialogMsg = new Utility(LauncherPairingActivity.this).getMessageFromException(e);
      if (null != alertDialogMsg) {
        if (null != SharedData.activity) {
          ShowAlertDialog showalert = new ShowAlertDialog(SharedData.activity);
          showalert.showDialog(getResources().getString(R.string.spot_messanger), alertDialogMsg);
        }
      }
    }
    return true;
  }

  private void showProgress() {
    if (null != SharedData.activity) {
      // A new dialog is built only while this activity is the shared one. Otherwise progressDialog
      // keeps its previous value, which may be null.
      if (SharedData.activity == LauncherPairingActivity.this) {
        progressDialog = new CustomProgressDialog(LauncherPairingActivity.this);
        progressDialog.getWindow().setBackgroundDrawable(
            getResources().getDrawable(android.R.color.transparent));
        progressDialog.setMessage(getResources().getString(R.string.connecting));
        progressDialog.show();
        // Cancelling the dialog stops discovery and drops any open communicator connection, which
        // ends the pending connect or validation.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

          @Override
          public void onCancel(DialogInterface dialog) {
            if (null != SharedData.activity) {
              BluetoothManager.getInstance().stopSearchingDevices(SharedData.activity);
            }
            if (CommunicatorInfo.getInstance().isCommunicatorConnected()) {
              BluetoothManager.getInstance().disconnectCommunicator();
            }
          }
        });

      }
    }
  }

  public void connectToCommunicator(String commMacAddress) {
    // Does nothing when Bluetooth is off. Otherwise it shows the connecting dialog and reports a
    // failed connect attempt through the shared alert helper.
    if (BluetoothManager.getInstance().isBluetoothEnable()) {
      showProgress();
      try {
        BluetoothManager.getInstance().connectWithCommunicator(commMacAddress, mlauncherPairingActivityHandler);
      } catch (SpotException e) {
        e.printStackTrace();
        String alertDialogMsg = new Utility(LauncherPairingActivity.this).getMessageFromException(e);
        if (null != alertDialogMsg) {
          if (null != SharedData.activity) {
            ShowAlertDialog showalert = new ShowAlertDialog(SharedData.activity);
            showalert.showDialog(getResources().getString(R.string.spot_messanger), alertDialogMsg);
          }
        }
      }
    }
  }

  public void showErrorValidationDialogBox(String errorMessage) {
    if (SharedData.activity != null) {
      ShowAlertDialog showAlert = new ShowAlertDialog(SharedData.activity);
      showAlert.showDialog(null, errorMessage, null, getResources().getString(R.string.ok),
          new ShowAlertDialog.AlertResult() {

            @Override
            public void calledOnAlertDialogResponse(Message m) {
              // Only a response with what 2 leaves for HomeScreen and closes this screen.
              if (m.what == 2) {
                Intent intent = new Intent();
                intent.setClass(LauncherPairingActivity.this, HomeScreen.class);
                LauncherPairingActivity.this.startActivity(intent);
                LauncherPairingActivity.this.finish();
              }
            }
          });
    }
  }

  @Override
  public void onGroupCollapse(int groupPosition) {
  }

  @Override
  public void onGroupExpand(int groupPosition) {
    // A search starts only with Bluetooth on and no new device reported yet, so expanding a group
    // again after a device was found does not restart discovery.
    if (BluetoothManager.getInstance().isBluetoothEnable()) {
      try {
        if (otherBlueToothDevice_arr == null) {
          BluetoothManager.getInstance().searchNewDevices(LauncherPairingActivity.this, mlauncherPairingActivityHandler);
        }
      } catch (SpotException e) {
        e.printStackTrace();
        String alertDialogMsg = new Utility(LauncherPairingActivity.this).getMessageFromException(e);
        if (null != alertDialogMsg) {
          if (null != SharedData.activity) {
            ShowAlertDialog showalert = new ShowAlertDialog(SharedData.activity);
            showalert.showDialog(getResources().getString(R.string.spot_messanger), alertDialogMsg);
          }
        }
      }
    }
  }

  public long getSelectedId() {
    // Returns -1 when the list view has not been set up.
    return (mExpandableList != null ? mExpandableList.getSelectedItemId() : -1);
  }

  public ListView getExpandableListView() {
    ensureList();
    return (mExpandableList);
  }

  public BlueToothDeviceDataBinder getExpandableListAdapter() {
    return (mBlueToothDeviceDataBinder);
  }

  private void ensureList() {
    // The layout is inflated only when the list field is still null.
    if (mExpandableList != null) {
      return;
    }
    setContentView(R.layout.devicepairing);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
  }

  public void showDialogBox(String message) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    // The dialog cannot be dismissed by back or by an outside tap. Only its OK button closes it.
    builder.setMessage(message)
        .setCancelable(false)
        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
          }
        });
    AlertDialog alert = builder.create();
    alert.show();
  }

  public void setListAdapter(BlueToothDeviceDataBinder adapter) {
    // The swap is synchronized on the activity, so the field and the list view get the same
    // adapter. Later handler updates then go to the new adapter.
    synchronized (this) {
      ensureList();
      mBlueToothDeviceDataBinder = adapter;
      mExpandableList.setAdapter(adapter);
    }
  }

  /**
   * Ticks every second while waiting for the communicator's response; after ten
   * ticks it reports a failed validation.
   */
  Runnable validationProgressRunnable = new Runnable() {

    @Override
    public void run() {
      // Code 1553 set count to -1, meaning a reply already came. This run only stops and resets
      // the count.
      if (count == -1) {
        if (validationProgressHandler != null) {
          validationProgressHandler.removeCallbacks(validationProgressRunnable);
        }
        count = 0;
      } else {
        // Starting from 0, runs one to ten each raise the count and post again one second later.
        // The eleventh run finds 10 and gives up.
        if (count < 10) {
          count++;
          if (validationProgressHandler != null) {
            validationProgressHandler.postDelayed(validationProgressRunnable, 1000);
          }
        } else {
          if (progressDialog != null) {
            progressDialog.dismiss();
          }
          if (validationProgressHandler != null) {
            validationProgressHandler.removeCallbacks(validationProgressRunnable);
          }
          count = 0;
          // The failure goes through the handler as code 1002, so it follows the same path as a
          // reported validation failure.
          if (mlauncherPairingActivityHandler != null) {
            mlauncherPairingActivityHandler.sendEmptyMessage(1002);
          }
        }
      }

    }
  };

  /** This used as counter to measure the amount of time */
  int count = 0;

  @Override
  public void onBackPressed() {
    // Leaving by back counts as a failed validation. Clearing the shared activity makes
    // showProgress and the shared dialog helpers skip this screen until a handler message sets it
    // again.
    isDeviceValidationFailed = true;
    SharedData.activity = null;
    if (isValidatingProgressShowing) {
      isValidatingProgressShowing = false;
    }
    super.onBackPressed();

  }

}
