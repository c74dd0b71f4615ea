/*
 * Shows one stored thermometer's details, looked up by the MAC passed in the intent, and lets the
 * user rename it, set its expiry and location, edit its alarm presets, delete it, or ping it over
 * Bluetooth LE. Most edits are written at once through MyApplication to both the Device and its
 * Session. For the LCD temperature-and-humidity type, preset edits are held in the target* fields
 * and sent to the thermometer when the user leaves; they are stored only after that write
 * succeeds. The GATT exchange runs in a fixed chain: connectDevice, then the connection callback,
 * service discovery, the notification-descriptor write, the command write to ff5, and finally the
 * write callback, which reports success or failure. The command, finished and success flags and
 * the countDown timeout are shared across that chain, so the late callbacks know what was sent and
 * whether to report anything.
 */
package com.fenravel.thermoplus.thermometer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenravel.thermoplus.BaseActivity;
import com.fenravel.thermoplus.MyApplication;
import com.fenravel.thermoplus.R;
import com.fenravel.thermoplus.entity.Device;
import com.fenravel.thermoplus.entity.Session;
import com.fenravel.thermoplus.logger.LoggingActivity;
import com.fenravel.thermoplus.thermometer.location.LocationActivity;
import com.fenravel.thermoplus.utils.Const;
import com.fenravel.thermoplus.utils.Utils;

import java.util.Date;

public class ThermometerSettingActivity extends BaseActivity {
    /**
     * Bounds for the temperature pickers: -40 to 125 inclusive, giving 166 whole-degree choices.
     */
    private static final int MIN_TEMP = -40;
    private static final int MAX_TEMP = 125;
    /**
     * Humidity pickers span 0 to 100 inclusive.
     */
    private static final int MAX_HUMIDITY = 100;
    private static final int MIN_HUMIDITY = 0;
    /**
     * Expiry is a count of days (it is multiplied by 86,400,000 ms below), and the picker offers 1
     * to 100 plus an N/A slot at index 0.
     */
    private static final int MIN_EXPIRED = 1;
    private static final int MAX_EXPIRED = 100;

    @BindView(R.id.tvDeviceName)
    TextView tvDeviceName;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvDeviceLocation)
    TextView tvDeviceLocation;
    @BindView(R.id.tvLoggedTime)
    TextView tvLoggedTime;
    @BindView(R.id.tvPresetHighestTemp)
    TextView tvPresetHighestTemp;
    @BindView(R.id.tvPresetLowestTemp)
    TextView tvPresetLowestTemp;
    @BindView(R.id.tvPresetHighestName)
    TextView tvPresetHighestName;
    @BindView(R.id.tvPresetLowestName)
    TextView tvPresetLowestName;
    @BindView(R.id.ivBattery)
    ImageView ivBattery;
    @BindView(R.id.ivSignal)
    ImageView ivSignal;
    @BindView(R.id.tvStartTime)
    TextView tvStartTime;
    @BindView(R.id.tvExpired)
    TextView tvExpired;
    @BindView(R.id.tvExpiredEndTime)
    TextView tvExpiredEndTime;
    @BindView(R.id.tvMacValue)
    TextView tvMacValue;
    @BindView(R.id.tvModelValue)
    TextView tvModelValue;
    @BindView(R.id.tvLastUpdatedValue)
    TextView tvLastUpdatedValue;
    @BindView(R.id.tvPresetHighestHumidity)
    TextView tvPresetHighestHumidity;
    @BindView(R.id.tvPresetLowestHumidity)
    TextView tvPresetLowestHumidity;
    @BindView(R.id.vHumidityPreset)
    LinearLayout vHumidityPreset;
    @BindView(R.id.ivPingProgress)
    ImageView ivPingProgress;
    @BindView(R.id.tvPing)
    TextView tvPing;
    @BindView(R.id.root)
    LinearLayout root;

    /**
     * Holds whichever popup is open. The expiry picker, the preset picker and the name editor each
     * replace it, and onBackPressed checks whether it is showing.
     */
    private PopupWindow popupWindow;
    /**
     * The list position from the caller, returned unchanged in every result Intent so the caller
     * can find the row to update or remove.
     */
    private int devicePosition;
    private String deviceMac;
    private Device mDevice;
    /**
     * Captured once in onCreate. The expiry colour, logged time, signal staleness and the 60 s
     * check in onBackPressed all measure against this moment, not the current clock.
     */
    private long now;
    private Session mSession;
    /**
     * Parallel arrays for the expiry picker: expiredValues[i] is the day count and
     * expiredValuesDisplay[i] its label, with index 0 meaning no expiry.
     */
    private int[] expiredValues;
    private String[] expiredValuesDisplay;
    /**
     * Parallel arrays for the preset picker, rebuilt on each selectPreset call. Index 0 means "no
     * preset" and the rest hold the whole-number choices.
     */
    private float[] values;
    private String[] valuesDisplay;
    /**
     * Picker index shared by both pickers. Each picker resets it when it opens, its change
     * listener updates it, and its OK handler reads it.
     */
    private int currentIndex = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters here: ButterKnife must bind the views and myApplication must be set before
        // initView touches either of them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thermometer_setting);
        myApplication = MyApplication.getInstance();
        ButterKnife.bind(this);
        now = System.currentTimeMillis();
        tvTitle.setText(R.string.thermo_sensor);
        Intent data = getIntent();
        devicePosition = data.getIntExtra(Const.EXTRA_NAME_DEVICE_POSITION, 0);
        deviceMac = data.getStringExtra(Const.EXTRA_NAME_DEVICE_MAC);
        Log.i(TAG, "onCreate: " + deviceMac);
        // deviceMac must be present in the intent, since replace is called on it here.
        Log.i(TAG, "onCreate: " + deviceMac.replace(":", ""));

        // Only the header labels change with the unit. The numbers themselves are formatted by
        // Utils.
        if(myApplication.isUnitCelsius())
        {
            tvPresetHighestName.setText("Highest (\u00B0C)");
            tvPresetLowestName.setText("Lowest (\u00B0C)");
        }
        else
        {
            tvPresetHighestName.setText("Highest (\u00B0F)");
            tvPresetLowestName.setText("Lowest (\u00B0F)");
        }
        initView();

    }

    /**
     * Loads the device by MAC and fills every label. It also seeds the six target* fields from the
     * stored presets, so pending edits start from the saved values and onBackPressed sees no
     * change until one is made. Any exception, such as the MAC not being found, is printed and
     * leaves the remaining views unfilled.
     */
    private void initView() {
        Log.i(TAG, "initView: ");
        try {
            mDevice = myApplication.getDeviceByMac(deviceMac);
            targetPresetTempType = mDevice.getTempType();
            targetPresetHumidityType = mDevice.getHumidityType();
            targetHighestTemp = mDevice.getPresetHighest();
            targetLowestTemp = mDevice.getPresetLowest();
            targetHighestHumidity = mDevice.getPresetHighestHumidity();
            targetLowestHumidity = mDevice.getPresetLowestHumidity();
            // The session is looked up through the device's session ID. Name and preset edits
            // below write to both records.
            mSession = myApplication.getSessionBySessionID(mDevice.getSessionID());
            tvDeviceName.setText(mDevice.getName());
            tvDeviceLocation.setText(mDevice.getLocation());
            tvStartTime.setText(DateFormat.format("yyyy-MM-dd HH:mm", new Date(mDevice.getStartTime())));
            tvExpired.setText(Utils.showExpiredStr(mDevice.getExpiredTime()));
            // An expiry of 0 means none, so the end date is hidden. Otherwise the ratio of elapsed
            // time to expiry time picks the colour: for a 10-day expiry, 4 days in gives 0.4
            // (normal), 7 days gives 0.7 (warning) and 12 days gives 1.2 (out of range).
            if (mDevice.getExpiredTime() != 0) {
                tvExpiredEndTime.setVisibility(View.VISIBLE);
                tvExpiredEndTime.setText(DateFormat.format("yyyy/MM/dd",
                        new Date(mDevice.getStartTime() + mDevice.getExpiredTime() * 86_400_000L)));
                // The float divisor makes this a true fraction rather than integer division, which
                // would give 0 for any time before expiry.
                float expiredRatio = (now - mDevice.getStartTime()) / (mDevice.getExpiredTime() * 86_400_000f);
                if (expiredRatio < 0.5) {
                    tvExpiredEndTime.setTextColor(getResources().getColor(R.color.expiredNormal));
                } else if (expiredRatio < 1.0f) {
                    tvExpiredEndTime.setTextColor(getResources().getColor(R.color.expiredWarning));
                } else {
                    tvExpiredEndTime.setTextColor(getResources().getColor(R.color.expiredOutOfRange));
                }
            } else {
                tvExpiredEndTime.setVisibility(View.GONE);
            }
            tvLoggedTime.setText(Utils.time2PeriodDH(now - mDevice.getStartTime()));
            // bit 2 of the device type marks a humidity sensor
            if ((mDevice.getDeviceType() & Device.DEVICE_TYPE_HUMIDITY) == Device.DEVICE_TYPE_HUMIDITY) {
                tvModelValue.setText(R.string.thermo_model_temperature_humidity);
            } else {
                tvModelValue.setText(R.string.thermo_model_temperature);
            }
            tvMacValue.setText(mDevice.getDeviceMac());
            tvLastUpdatedValue.setText(DateFormat.format("yyyy-MM-dd HH:mm", mDevice.getRecentTempTime()));

            // Both icon setters must run after mDevice is assigned, because setIvSignal reads its
            // last-reading time.
            setIvBattery(mDevice.getBattery());
            setIvSignal(mDevice.getSignal());
            initDevicePreset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the stored device presets, not the pending targets. Each flag bit decides between the
     * value and the "no preset" text, so a device with temp type 2 shows only its highest value.
     * The humidity rows are made visible and filled only for humidity models.
     */
    private void initDevicePreset() {
        // preset type bits: 2 = highest set, 1 = lowest set
        if ((mDevice.getTempType() & Device.HAVE_HIGHEST) == Device.HAVE_HIGHEST) {
            tvPresetHighestTemp.setText(Utils.showTempIntegerStr(mDevice.getPresetHighest()));
        } else {
            tvPresetHighestTemp.setText(R.string.thermo_no_preset);
        }
        if ((mDevice.getTempType() & Device.HAVE_LOWEST) == Device.HAVE_LOWEST) {
            tvPresetLowestTemp.setText(Utils.showTempIntegerStr(mDevice.getPresetLowest()));
        } else {
            tvPresetLowestTemp.setText(R.string.thermo_no_preset);
        }

        if ((mDevice.getDeviceType() & Device.DEVICE_TYPE_HUMIDITY) == Device.DEVICE_TYPE_HUMIDITY) {
            vHumidityPreset.setVisibility(View.VISIBLE);
            if ((mDevice.getHumidityType() & Device.HAVE_HIGHEST) == Device.HAVE_HIGHEST) {
                tvPresetHighestHumidity.setText(Utils.showHumidityIntegerStr(mDevice.getPresetHighestHumidity()));
            } else {
                tvPresetHighestHumidity.setText(R.string.thermo_no_preset);
            }

            if ((mDevice.getHumidityType() & Device.HAVE_LOWEST) == Device.HAVE_LOWEST) {
                tvPresetLowestHumidity.setText(Utils.showHumidityIntegerStr(mDevice.getPresetLowestHumidity()));
            } else {
                tvPresetLowestHumidity.setText(R.string.thermo_no_preset);
            }

        }
    }

    /**
     * Maps the battery reading to six icons using descending lower bounds, each inclusive. For
     * example, 2650 fails the 3000 and 2800 tests and passes 2600, so it shows ic_battery_3.
     * Anything below 2450 shows ic_battery_0.
     */
    private void setIvBattery(int battery) {
        if (battery >= 3000) {
            ivBattery.setImageResource(R.drawable.ic_battery_5);
        } else if (battery >= 2800) {
            ivBattery.setImageResource(R.drawable.ic_battery_4);
        } else if (battery >= 2600) {
            ivBattery.setImageResource(R.drawable.ic_battery_3);
        } else if (battery >= 2500) {
            ivBattery.setImageResource(R.drawable.ic_battery_2);
        } else if (battery >= 2450) {
            ivBattery.setImageResource(R.drawable.ic_battery_1);
        } else {
            ivBattery.setImageResource(R.drawable.ic_battery_0);
        }
    }


    private void setIvSignal(int signal) {
        // A reading older than 60,000 ms at screen open shows the error icon whatever the signal
        // value is.
        if (now - mDevice.getRecentTempTime() > 60_000) {
            ivSignal.setImageResource(R.drawable.ic_signal_error);
            return;
        }

        // These bounds are strict. A signal of -65 first passes at > -70 and gets ic_signal_3,
        // while exactly -50 fails > -50 and gets ic_signal_4.
        if (signal > -50) {
            ivSignal.setImageResource(R.drawable.ic_signal_5);
        } else if (signal > -60) {
            ivSignal.setImageResource(R.drawable.ic_signal_4);
        } else if (signal > -70) {
            ivSignal.setImageResource(R.drawable.ic_signal_3);
        } else if (signal > -80) {
            ivSignal.setImageResource(R.drawable.ic_signal_2);
        } else {
            ivSignal.setImageResource(R.drawable.ic_signal_1);
        }
    }

    /**
     * Routes the on-screen back button through onBackPressed, so pending LCD presets are also sent
     * this way.
     */
    public void onBack(View view) {
        onBackPressed();
    }

    public void startLogger(View view) {
        Log.i(TAG, "startLogger: ");
        Intent intent = new Intent(this, LoggingActivity.class);
        intent.putExtra(Const.EXTRA_NAME_DEVICE_MAC, mDevice.getDeviceMac());
        startActivity(intent);
    }

    /**
     * Opens the expiry picker. Entry i means i days, for i from 1 to 100, and index 0 is N/A. The
     * stored expiry is preselected. A stored value of 0, or one outside 1 to 100, leaves the
     * picker on N/A.
     */
    public void setExpired(View view) {
        currentIndex = 0;
        expiredValues = new int[MAX_EXPIRED + 1];
        expiredValuesDisplay = new String[MAX_EXPIRED + 1];
        for (int i = MIN_EXPIRED; i <= MAX_EXPIRED; i++) {
            expiredValues[i] = i;
            expiredValuesDisplay[i] = Utils.showExpiredStr(expiredValues[i]);
            if (mDevice.getExpiredTime() == expiredValues[i]) {
                currentIndex = i;
            }
        }
        // Slot 0 is filled after the loop because the loop starts at MIN_EXPIRED, which is 1.
        expiredValuesDisplay[0] = getString(R.string.n_a);
        expiredValues[0] = 0;
        View popupView = LayoutInflater.from(this).inflate(R.layout.popview_select_preset_temp, null, false);
        // The popup is focusable, so it takes key events, including back, while it is showing.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupView.findViewById(R.id.vCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupView.findViewById(R.id.vOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expiry is saved at once for every device type, but only to the Device record.
                // The Session is not touched here.
                tvExpired.setText(Utils.showExpiredStr(expiredValues[currentIndex]));
                mDevice.setExpiredTime(expiredValues[currentIndex]);
                // Repeats the colour logic from initView for the new value, so a change to one
                // should be made in both places.
                if (mDevice.getExpiredTime() != 0) {
                    tvExpiredEndTime.setVisibility(View.VISIBLE);
                    tvExpiredEndTime.setText(DateFormat.format("yyyy/MM/dd",
                            new Date(mDevice.getStartTime() + mDevice.getExpiredTime() * 86_400_000L)));
                    float expiredRatio = (now - mDevice.getStartTime()) / (mDevice.getExpiredTime() * 86_400_000f);
                    if (expiredRatio < 0.5) {
                        tvExpiredEndTime.setTextColor(getResources().getColor(R.color.expiredNormal));
                    } else if (expiredRatio < 1.0f) {
                        tvExpiredEndTime.setTextColor(getResources().getColor(R.color.expiredWarning));
                    } else {
                        tvExpiredEndTime.setTextColor(getResources().getColor(R.color.expiredOutOfRange));
                    }
                } else {
                    tvExpiredEndTime.setVisibility(View.GONE);
                }
                myApplication.updateDevice(mDevice);
                popupWindow.dismiss();
            }
        });
        NumberPicker np = popupView.findViewById(R.id.np);
        np.setMinValue(0);
        // The maximum is 100, so the picker has 101 positions, which matches the length of
        // expiredValuesDisplay as setDisplayedValues requires.
        np.setMaxValue(expiredValues.length - 1);
        np.setDisplayedValues(expiredValuesDisplay);
        np.setValue(currentIndex);
        np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Log.i(TAG, "onValueChange: " + expiredValuesDisplay[newVal]);
                currentIndex = newVal;
            }
        });
        popupWindow.setContentView(popupView);
        // The screen is dimmed while the popup shows. The dismiss listener restores full opacity
        // however the popup closes.
        setAlpha(0.5f);
        popupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
        popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setAlpha(1.0f);
            }
        });
    }

    /**
     * Opens a text popup to rename the device. OK writes the text to the Device and the Session,
     * saves both and updates the title. The text is not checked, so an empty name is accepted.
     */
    public void editDeviceName(View view) {
        View popupView = LayoutInflater.from(this).inflate(R.layout.note_input, null, false);
        EditText etDeviceName = popupView.findViewById(R.id.etInput);
        etDeviceName.setHint(R.string.thermo_device_name_hint);
        popupView.findViewById(R.id.vOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    tvDeviceName.setText(etDeviceName.getText().toString());
                    mDevice.setName(etDeviceName.getText().toString());
                    myApplication.updateDevice(mDevice);
                    mSession.setDeviceName(etDeviceName.getText().toString());
                    myApplication.updateSession(mSession);
                    popupWindow.dismiss();
                }
            }
        });
        popupView.findViewById(R.id.vCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        // The window is assigned after the click listeners are attached. The listeners read the
        // popupWindow field only when clicked, and by then it holds this window.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setContentView(popupView);
        setAlpha(0.5f);
        // ADJUST_RESIZE lets the soft keyboard push the bottom popup up instead of covering the
        // input.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
        popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setAlpha(1.0f);
                // The keyboard is shown when the popup opens, so it is hidden again on every
                // dismiss, whether by OK, Cancel or back.
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etDeviceName.getWindowToken(), 0);
            }
        });
        if (etDeviceName.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(1000, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Prefills the current name with the cursor at its end. getName() is assumed non-null
        // here.
        if (mDevice.getName().length() > 0) {
            etDeviceName.setText(mDevice.getName());
            etDeviceName.setSelection(mDevice.getName().length());
        }
    }

    /**
     * Location is edited in another activity. onActivityResult reloads the device when this
     * request code returns.
     */
    public void editDeviceLocation(View view) {
        Intent intent = new Intent(this, LocationActivity.class);
        intent.putExtra(Const.EXTRA_NAME_LOCATION_ID, mDevice.getLocationID());
        intent.putExtra(Const.EXTRA_NAME_DEVICE_MAC, mDevice.getDeviceMac());
        // The request code is matched in onActivityResult to reload the location.
        startActivityForResult(intent, Const.REQUEST_CODE_LOCATION);
    }

    /**
     * Builds a picker for one of the four presets. Each high limit ranges from just above the
     * matching low limit (if one is set) up to the maximum, and each low limit ranges from the
     * minimum up to just below the matching high limit. This keeps lowest below highest.
     */
    public void selectPreset(final int type) {
        currentIndex = 0;
        // Type 7 keeps its changes pending, so its ranges and current values come from the targets.
        boolean pending = mDevice.getDeviceType() == Device.DEVICE_TYPE_TEMPERATURE_AND_HUMIDITY_LCD;
        int tempType = pending ? targetPresetTempType : mDevice.getTempType();
        int humidityType = pending ? targetPresetHumidityType : mDevice.getHumidityType();
        float presetHighest = pending ? targetHighestTemp : mDevice.getPresetHighest();
        float presetLowest = pending ? targetLowestTemp : mDevice.getPresetLowest();
        float presetHighestHumidity = pending ? targetHighestHumidity : mDevice.getPresetHighestHumidity();
        float presetLowestHumidity = pending ? targetLowestHumidity : mDevice.getPresetLowestHumidity();
        switch (type) {
            case TEMPERATURE_HIGHEST:
                // The base is the lowest preset if its flag is set, otherwise MIN_TEMP - 1 = -41,
                // and entry i is base + i. With no lowest set there are 167 slots, from values[1]
                // = -40 to values[166] = 125. With lowest = 20 there are 106 slots, from 21 to
                // 125.
                values = new float[Math.round(MAX_TEMP - ((tempType & Device.HAVE_LOWEST) == Device.HAVE_LOWEST ? presetLowest : MIN_TEMP - 1)) + 1];
                valuesDisplay = new String[Math.round(MAX_TEMP - ((tempType & Device.HAVE_LOWEST) == Device.HAVE_LOWEST ? presetLowest : MIN_TEMP - 1)) + 1];
                for (int i = 1; i + ((tempType & Device.HAVE_LOWEST) == Device.HAVE_LOWEST ? presetLowest : MIN_TEMP - 1) <= MAX_TEMP; i++) {
                    values[i] = i + ((tempType & Device.HAVE_LOWEST) == Device.HAVE_LOWEST ? presetLowest : MIN_TEMP - 1);
                    valuesDisplay[i] = Utils.showTempIntegerStr(i + ((tempType & Device.HAVE_LOWEST) == Device.HAVE_LOWEST ? presetLowest : MIN_TEMP - 1));
                    if (presetHighest == values[i]) {
                        // An existing value is preselected only if the highest flag is set. A
                        // stored value whose flag was cleared leaves the picker on "no preset".
                        currentIndex = (tempType & Device.HAVE_HIGHEST) == Device.HAVE_HIGHEST ? i : 0;
                    }
                }
                break;
            case TEMPERATURE_LOWEST:
                // The cap is the highest preset if its flag is set, otherwise MAX_TEMP + 1 = 126.
                // The size works out to round(cap + 40) + 1, and values[i] = i - 41 while that is
                // below the cap. With no highest there are 167 slots, from -40 to 125. With
                // highest = 30 there are 71 slots, from -40 to 29.
                values = new float[Math.round(MAX_TEMP - MIN_TEMP - (MAX_TEMP - ((tempType & Device.HAVE_HIGHEST) == Device.HAVE_HIGHEST ? presetHighest : MAX_TEMP + 1))) + 1];
                valuesDisplay = new String[Math.round(MAX_TEMP - MIN_TEMP - (MAX_TEMP - ((tempType & Device.HAVE_HIGHEST) == Device.HAVE_HIGHEST ? presetHighest : MAX_TEMP + 1))) + 1];
                for (int i = 1; i - 1 + MIN_TEMP < ((tempType & Device.HAVE_HIGHEST) == Device.HAVE_HIGHEST ? presetHighest : MAX_TEMP + 1); i++) {
                    valuesDisplay[i] = Utils.showTempIntegerStr(i - 1 + MIN_TEMP);
                    values[i] = i - 1 + MIN_TEMP;
                    if (presetLowest == values[i]) {
                        currentIndex = (tempType & Device.HAVE_LOWEST) == Device.HAVE_LOWEST ? i : 0;
                    }
                }
                break;
            case HUMIDITY_HIGHEST:
                // The humidity version of the highest range has a base of lowest humidity or -1.
                // With no lowest there are 102 slots, from values[1] = 0 to values[101] = 100.
                // With lowest = 40 there are 61 slots, from 41 to 100.
                values = new float[Math.round(MAX_HUMIDITY - ((humidityType & Device.HAVE_LOWEST) == Device.HAVE_LOWEST ? presetLowestHumidity : MIN_HUMIDITY - 1)) + 1];
                valuesDisplay = new String[Math.round(MAX_HUMIDITY - ((humidityType & Device.HAVE_LOWEST) == Device.HAVE_LOWEST ? presetLowestHumidity : MIN_HUMIDITY - 1)) + 1];
                for (int i = 1; i + ((humidityType & Device.HAVE_LOWEST) == Device.HAVE_LOWEST ? presetLowestHumidity : MIN_HUMIDITY - 1) <= MAX_HUMIDITY; i++) {
                    values[i] = i + ((humidityType & Device.HAVE_LOWEST) == Device.HAVE_LOWEST ? presetLowestHumidity : MIN_HUMIDITY - 1);
                    valuesDisplay[i] = Utils.showHumidityIntegerStr(i + ((humidityType & Device.HAVE_LOWEST) == Device.HAVE_LOWEST ? presetLowestHumidity : MIN_HUMIDITY - 1));
                    if (presetHighestHumidity == values[i]) {
                        currentIndex = (humidityType & Device.HAVE_HIGHEST) == Device.HAVE_HIGHEST ? i : 0;
                    }
                }
                break;
            case HUMIDITY_LOWEST:
                // The size reduces to round(cap) + 1, where cap is highest humidity or 101, and
                // values[i] = i - 1. With highest = 60 there are 61 slots, from values[1] = 0 to
                // values[60] = 59.
                values = new float[Math.round(MAX_HUMIDITY - (MAX_HUMIDITY - ((humidityType & Device.HAVE_HIGHEST) == Device.HAVE_HIGHEST ? presetHighestHumidity : MAX_HUMIDITY + 1))) + 1];
                valuesDisplay = new String[Math.round(MAX_HUMIDITY - (MAX_HUMIDITY - ((humidityType & Device.HAVE_HIGHEST) == Device.HAVE_HIGHEST ? presetHighestHumidity : MAX_HUMIDITY + 1))) + 1];
                for (int i = 1; i - 1 + MIN_HUMIDITY < ((humidityType & Device.HAVE_HIGHEST) == Device.HAVE_HIGHEST ? presetHighestHumidity : MAX_HUMIDITY + 1); i++) {
                    valuesDisplay[i] = Utils.showHumidityIntegerStr(i - 1 + MIN_HUMIDITY);
                    values[i] = i - 1 + MIN_HUMIDITY;
                    if (presetLowestHumidity == values[i]) {
                        currentIndex = (humidityType & Device.HAVE_LOWEST) == Device.HAVE_LOWEST ? i : 0;
                    }
                }
                break;
        }
        // index 0 stands for "no preset"
        valuesDisplay[0] = getString(R.string.thermo_no_preset);
        // This slot is never read as a preset. OK with index 0 takes the clearing branch, which
        // reads no value from values.
        values[0] = 2.6843546E08f;
        View popupView = LayoutInflater.from(this).inflate(R.layout.popview_select_preset_temp, null, false);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupView.findViewById(R.id.vCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupView.findViewById(R.id.vOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // device type 7 keeps the change pending until it is sent to the thermometer
                if (currentIndex == 0) {
                    switch (type) {
                        case TEMPERATURE_HIGHEST:
                            if (mDevice.getDeviceType() == Device.DEVICE_TYPE_TEMPERATURE_AND_HUMIDITY_LCD) {
                                targetPresetTempType = targetPresetTempType & Device.HAVE_LOWEST;
                                Log.i(TAG, "onClick: setPresetSuccess temptype: " + targetPresetTempType);
                            } else {
                                mDevice.setTempType(mDevice.getTempType() & Device.HAVE_LOWEST);
                                mSession.setTempType(mDevice.getTempType() & Device.HAVE_LOWEST);
                            }
                            tvPresetHighestTemp.setText(R.string.thermo_no_preset);
                            break;
                        case TEMPERATURE_LOWEST:
                            if (mDevice.getDeviceType() == Device.DEVICE_TYPE_TEMPERATURE_AND_HUMIDITY_LCD) {
                                targetPresetTempType = targetPresetTempType & Device.HAVE_HIGHEST;
                                Log.i(TAG, "onClick: setPresetSuccess temptype: " + targetPresetTempType);
                            } else {
                                mDevice.setTempType(mDevice.getTempType() & Device.HAVE_HIGHEST);
                                mSession.setTempType(mDevice.getTempType() & Device.HAVE_HIGHEST);
                            }
                            tvPresetLowestTemp.setText(R.string.thermo_no_preset);
                            break;
                        case HUMIDITY_HIGHEST:
                            if (mDevice.getDeviceType() == Device.DEVICE_TYPE_TEMPERATURE_AND_HUMIDITY_LCD) {
                                targetPresetHumidityType = targetPresetHumidityType & Device.HAVE_LOWEST;
                            } else {
                                mDevice.setHumidityType(mDevice.getHumidityType() & Device.HAVE_LOWEST);
                                mSession.setHumidityType(mDevice.getHumidityType() & Device.HAVE_LOWEST);
                            }
                            tvPresetHighestHumidity.setText(R.string.thermo_no_preset);
                            break;
                        case HUMIDITY_LOWEST:
                            if (mDevice.getDeviceType() == Device.DEVICE_TYPE_TEMPERATURE_AND_HUMIDITY_LCD) {
                                targetPresetHumidityType = targetPresetHumidityType & Device.HAVE_HIGHEST;
                            } else {
                                mDevice.setHumidityType(mDevice.getHumidityType() & Device.HAVE_HIGHEST);
                                mSession.setHumidityType(mDevice.getHumidityType() & Device.HAVE_HIGHEST);
                            }
                            tvPresetLowestHumidity.setText(R.string.thermo_no_preset);
                            break;
                    }
                } else {
                    // A real choice stores the value and ORs in its flag. The literals 2 and 1 in
                    // the immediate branches are the same highest and lowest bits that the pending
                    // branches name as constants.
                    switch (type) {
                        case TEMPERATURE_HIGHEST:
                            if (mDevice.getDeviceType() == Device.DEVICE_TYPE_TEMPERATURE_AND_HUMIDITY_LCD) {
                                targetHighestTemp = values[currentIndex];
                                targetPresetTempType = targetPresetTempType | Device.HAVE_HIGHEST;
                            } else {
                                mDevice.setPresetHighest(values[currentIndex]);
                                mDevice.setTempType(mDevice.getTempType() | 2);
                                mSession.setPresetHighest(mDevice.getPresetHighest());
                                mSession.setTempType(mDevice.getTempType());
                            }
                            // The label shows the new choice in both modes. In pending mode the
                            // stored device still holds the old value until the send succeeds.
                            tvPresetHighestTemp.setText(Utils.showTempIntegerStr(values[currentIndex]));
                            break;
                        case TEMPERATURE_LOWEST:
                            if (mDevice.getDeviceType() == Device.DEVICE_TYPE_TEMPERATURE_AND_HUMIDITY_LCD) {
                                targetLowestTemp = values[currentIndex];
                                targetPresetTempType = targetPresetTempType | Device.HAVE_LOWEST;
                            } else {
                                mDevice.setPresetLowest(values[currentIndex]);
                                mDevice.setTempType(mDevice.getTempType() | 1);
                                mSession.setPresetLowest(mDevice.getPresetLowest());
                                mSession.setTempType(mDevice.getTempType());
                            }
                            tvPresetLowestTemp.setText(Utils.showTempIntegerStr(values[currentIndex]));
                            break;
                        case HUMIDITY_HIGHEST:
                            if (mDevice.getDeviceType() == Device.DEVICE_TYPE_TEMPERATURE_AND_HUMIDITY_LCD) {
                                targetHighestHumidity = values[currentIndex];
                                targetPresetHumidityType = targetPresetHumidityType | Device.HAVE_HIGHEST;
                            } else {
                                mDevice.setPresetHighestHumidity(values[currentIndex]);
                                mDevice.setHumidityType(mDevice.getHumidityType() | 2);
                                mSession.setPresetHighestHumidity(mDevice.getPresetHighestHumidity());
                                mSession.setHumidityType(mDevice.getHumidityType());
                            }
                            tvPresetHighestHumidity.setText(Utils.showHumidityIntegerStr(values[currentIndex]));
                            break;
                        case HUMIDITY_LOWEST:
                            if (mDevice.getDeviceType() == Device.DEVICE_TYPE_TEMPERATURE_AND_HUMIDITY_LCD) {
                                targetLowestHumidity = values[currentIndex];
                                targetPresetHumidityType = targetPresetHumidityType | Device.HAVE_LOWEST;
                            } else {
                                mDevice.setPresetLowestHumidity(values[currentIndex]);
                                mDevice.setHumidityType(mDevice.getHumidityType() | 1);
                                mSession.setPresetLowestHumidity(mDevice.getPresetLowestHumidity());
                                mSession.setHumidityType(mDevice.getHumidityType());
                            }
                            tvPresetLowestHumidity.setText(Utils.showHumidityIntegerStr(values[currentIndex]));
                            break;
                    }
                }

                // Only non-pending edits are saved here. Pending targets are saved by
                // setPresetSuccess after the thermometer confirms the write.
                if (mDevice.getDeviceType() != Device.DEVICE_TYPE_TEMPERATURE_AND_HUMIDITY_LCD) {
                    myApplication.updateDevice(mDevice);
                    myApplication.updateSession(mSession);
                }
                popupWindow.dismiss();
            }
        });
        NumberPicker np = popupView.findViewById(R.id.np);
        np.setMinValue(0);
        // The picker range must match the length of valuesDisplay, because both arrays were sized
        // together in the switch above.
        np.setMaxValue(values.length - 1);
        np.setDisplayedValues(valuesDisplay);
        np.setValue(currentIndex);
        np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Log.i(TAG, "onValueChange: " + valuesDisplay[newVal]);
                currentIndex = newVal;
            }
        });
        popupWindow.setContentView(popupView);
        setAlpha(0.5f);
        popupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
        popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setAlpha(1.0f);
            }
        });
    }

    /**
     * Shared by the delete confirmation and the preset-failure prompt. onBackPressed checks it to
     * defer to the default back handling while one is showing.
     */
    private AlertDialog dialog;

    /**
     * After confirmation, the device is deleted through the application and the caller gets
     * RESULT_OK with the deleted flag and the row position. Cancel does nothing beyond closing the
     * dialog.
     */
    public void deleteDevice(View view) {
        dialog = new AlertDialog.Builder(this).setTitle(R.string.thermo_delete_device_hint).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MyApplication.getInstance().deleteDevice(mDevice);
                Intent data = new Intent();
                data.putExtra(Const.EXTRA_NAME_IS_DEVICE_DELETED, true);
                data.putExtra(Const.EXTRA_NAME_DEVICE_POSITION, devicePosition);
                setResult(RESULT_OK, data);
                finish();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * Preset type codes passed to selectPreset. The OK listener captures the type to choose which
     * preset to change.
     */
    public static final int TEMPERATURE_HIGHEST = 1;
    public static final int TEMPERATURE_LOWEST = 2;
    public static final int HUMIDITY_HIGHEST = 3;
    public static final int HUMIDITY_LOWEST = 4;
    private ProgressDialog progressDialog;
    private BluetoothDevice bluetoothDevice;
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothGatt mGatt;
    /**
     * Set by exit and onDestroy. Once true, a disconnect callback no longer reports ping or preset
     * failure for a screen that is going away.
     */
    private boolean finished = false;
    /**
     * These two codes only need to differ. The command field picks what onDescriptorWrite sends
     * and which success or failure path the callbacks take.
     */
    private final static int PING = 0x10;
    private final static int SET_PRESET = 0x11;
    private int command = PING;
    private Handler handler = new Handler();
    /**
     * The 15 s timeout is posted only for SET_PRESET. It closes the connection and shows the
     * failure prompt. Every success, failure and exit path removes it so it cannot fire late.
     */
    private Runnable countDown = new Runnable() {
        @Override
        public void run() {
            if (mGatt != null) {
                mGatt.close();
            }
            setPresetFail();
        }
    };
    /**
     * Set before the GATT connection is closed on success. A disconnect callback that follows then
     * sees the flag and does not also report a failure.
     */
    private boolean pingSuccess = false;
    private BluetoothGattService gattService;
    /**
     * Notifications are enabled on ff3. Commands are written to ff5.
     */
    private BluetoothGattCharacteristic ff3;
    private BluetoothGattCharacteristic ff5;
    private boolean setPresetSuccess = false;
    /**
     * GATT callbacks arrive on a Binder thread, not the main thread, so UI work and state checks
     * are posted with runOnUiThread.
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // Any failure status, or any state other than connected, is handled as a disconnect.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                Log.e(TAG, "onConnectionStateChange CONNECTED: ");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mGatt.discoverServices();
                    }
                });
            } else {
                Log.e(TAG, "onConnectionStateChange DISCONNECTED: ");
                // Closing here releases the client whatever state it reached. The outcome is
                // reported only while the screen is still active, and only if success was not
                // already recorded.
                if (mGatt != null) {
                    mGatt.close();
                }
                if (!finished) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.removeCallbacks(countDown);
                            switch (command) {
                                case PING:
                                    if (!pingSuccess) {
                                        pingFail();
                                    }
                                    break;
                                case SET_PRESET:
                                    if (!setPresetSuccess) {
                                        setPresetFail();
                                    }
                                    break;
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            Log.i(TAG, "onServicesDiscovered: ");
            // Each early return here reports nothing. For a ping, the spinner keeps running until
            // a disconnect arrives; for SET_PRESET, the countDown timeout shows the failure prompt
            // after 15 s.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            if (gatt == null) {
                return;
            }

            if (mGattCallback == null) {
                return;
            }

            gattService = gatt.getService(Const.FFF_SERVICE);
            if (gattService == null) {
                return;
            }
            ff3 = gattService.getCharacteristic(Const.FFF_3);
            ff5 = gattService.getCharacteristic(Const.FFF_5);
            if (ff3 == null || ff5 == null) {
                return;
            }
            // Notifications are enabled locally first, and then the descriptor is written on the
            // device. The command is sent from onDescriptorWrite, because Android's GATT client
            // allows only one outstanding operation at a time.
            gatt.setCharacteristicNotification(ff3, true);

            BluetoothGattDescriptor descriptor = ff3.getDescriptor(Const.CLIENT_CHARACTERISTIC_CONFIG);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            Log.i(TAG, "onCharacteristicRead: ");
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            Log.i(TAG, "onCharacteristicWrite value: " + Utils.byte2HexStr(characteristic.getValue()));
            // Completion is taken from the arrival of this callback; a write the thermometer
            // refused ends as the timeout does. The timeout is cancelled first so it cannot report
            // failure after success.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handler.removeCallbacks(countDown);
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        mGatt.close();
                        if (command == PING) {
                            pingFail();
                        } else {
                            setPresetFail();
                        }
                        return;
                    }
                    switch (command) {
                        case PING:
                            pingSuccess();
                            break;
                        case SET_PRESET:
                            setPresetSuccess();
                            break;
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            Log.i(TAG, "onDescriptorRead: ");
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            Log.i(TAG, "onDescriptorWrite: ");
            if (descriptor.getUuid().toString().equals(Const.CLIENT_CHARACTERISTIC_CONFIG.toString())) {
                if (command == SET_PRESET) {
                    // each preset is sent as value * 16, low byte first; 0xffff means not set
                    byte[] data = new byte[9];
                    // Layout: byte 0 is the command code, followed by four 16-bit little-endian
                    // fields: highest temp, lowest temp, highest humidity, lowest humidity. For
                    // 30.0, 30 × 16 = 480 = 0x01E0, giving bytes E0 01. For -10.0, -160 = 0xFF60
                    // in two's complement, giving bytes 60 FF.
                    data[0] = 0x05;
                    if ((targetPresetTempType & Device.HAVE_HIGHEST) == Device.HAVE_HIGHEST) {
                        data[1] = (byte) (Math.round(targetHighestTemp * 16.0f) & 0xff);
                        data[2] = (byte) (Math.round(targetHighestTemp * 16.0f) >> 8);
                    } else {
                        data[1] = (byte) 0xff;
                        data[2] = (byte) 0xff;
                    }
                    if ((targetPresetTempType & Device.HAVE_LOWEST) == Device.HAVE_LOWEST) {
                        data[3] = (byte) (Math.round(targetLowestTemp * 16.0f) & 0xff);
                        data[4] = (byte) (Math.round(targetLowestTemp * 16.0f) >> 8);
                    } else {
                        data[3] = (byte) 0xff;
                        data[4] = (byte) 0xff;
                    }
                    if ((targetPresetHumidityType & Device.HAVE_HIGHEST) == Device.HAVE_HIGHEST) {
                        data[5] = (byte) (Math.round(targetHighestHumidity * 16.0f) & 0xff);
                        data[6] = (byte) (Math.round(targetHighestHumidity * 16.0f) >> 8);
                    } else {
                        data[5] = (byte) 0xff;
                        data[6] = (byte) 0xff;
                    }
                    if ((targetPresetHumidityType & Device.HAVE_LOWEST) == Device.HAVE_LOWEST) {
                        data[7] = (byte) (Math.round(targetLowestHumidity * 16.0f) & 0xff);
                        data[8] = (byte) (Math.round(targetLowestHumidity * 16.0f) >> 8);
                    } else {
                        data[7] = (byte) 0xff;
                        data[8] = (byte) 0xff;
                    }
                    ff5.setValue(data);
                } else {
                    // Ping writes a five-byte command. Only the write acknowledgement is used as
                    // the result.
                    ff5.setValue(new byte[]{0x04, 0, 0, 0, 0});     //ping
                }
                // Completion comes back in onCharacteristicWrite, which ends both the ping and the
                // preset flows.
                gatt.writeCharacteristic(ff5);
            }
        }
    };

    /**
     * If the adapter is off, this only asks the user to enable Bluetooth; the ping has to be
     * tapped again afterwards. The ping has no timeout, so its result comes only from the GATT
     * callbacks.
     */
    public void ping(View view) {
        if (bluetoothAdapter.isEnabled()) {
            command = PING;
            tvPing.setVisibility(View.INVISIBLE);
            ivPingProgress.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading_rotation);
            ivPingProgress.startAnimation(animation);
            pingSuccess = false;
            connectDevice();
        } else {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivity(enableBtIntent);
        }
    }

    /**
     * The remote device is resolved once and cached. Any earlier client is closed so that only one
     * connection is ever live. With autoConnect false, connectGatt makes a direct connection
     * attempt.
     */
    private void connectDevice() {
        if (bluetoothDevice == null) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            bluetoothDevice = bluetoothAdapter.getRemoteDevice(mDevice.getDeviceMac());
        }
        if (mGatt != null) {
            mGatt.close();
        }
        if (command == SET_PRESET) {
            // The timeout is posted before connecting, so a connection that never completes still
            // ends in the failure prompt.
            handler.postDelayed(countDown, 15_000);
        }
        mGatt = bluetoothDevice.connectGatt(this, false, mGattCallback);
    }

    /**
     * The flag is set before disconnecting so that a later disconnect callback does not report
     * failure. Then the spinner is swapped back for the Ping label.
     */
    private void pingSuccess() {
        pingSuccess = true;
        if (mGatt != null) {
            mGatt.disconnect();
            if (mGatt != null) {
                mGatt.close();
            }
        }
        tvPing.setVisibility(View.VISIBLE);
        ivPingProgress.setVisibility(View.INVISIBLE);
        ivPingProgress.clearAnimation();
        Toast.makeText(myApplication, "Ping is successful. The thermo will flicker", Toast.LENGTH_SHORT).show();
    }

    /**
     * Restores the Ping label and spinner. Nothing is retried.
     */
    private void pingFail() {
        tvPing.setVisibility(View.VISIBLE);
        ivPingProgress.setVisibility(View.INVISIBLE);
        ivPingProgress.clearAnimation();
        Toast.makeText(myApplication, "Ping is failure", Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts the preset send. The progress dialog stays up until setPresetSuccess or setPresetFail
     * dismisses it. If Bluetooth is off, it goes straight to the failure prompt.
     */
    private void setPresetToBLEDevice() {
        if (bluetoothAdapter.isEnabled()) {
            progressDialog = ProgressDialog.show(this, "", "sending data to the thermo", true);
            command = SET_PRESET;
            setPresetSuccess = false;
            connectDevice();
        } else {
            setPresetFail();
        }
    }

    /**
     * Runs on the main thread after the thermometer acknowledges the write. Only then are the six
     * targets copied into the Device and Session and saved. exit() then closes the screen.
     */
    private void setPresetSuccess() {
        Log.d(TAG, "setPresetSuccess: ");
        setPresetSuccess = true;
        if (mGatt != null) {
            mGatt.disconnect();
            if (mGatt != null) {
                mGatt.close();
            }
        }
        progressDialog.dismiss();
        mDevice.setTempType(targetPresetTempType);
        mDevice.setHumidityType(targetPresetHumidityType);
        mDevice.setPresetHighest(targetHighestTemp);
        mDevice.setPresetLowest(targetLowestTemp);
        mDevice.setPresetHighestHumidity(targetHighestHumidity);
        mDevice.setPresetLowestHumidity(targetLowestHumidity);
        mSession.setTempType(targetPresetTempType);
        mSession.setHumidityType(targetPresetHumidityType);
        mSession.setPresetHighest(targetHighestTemp);
        mSession.setPresetLowest(targetLowestTemp);
        mSession.setPresetHighestHumidity(targetHighestHumidity);
        mSession.setPresetLowestHumidity(targetLowestHumidity);
        myApplication.updateDevice(mDevice);
        myApplication.updateSession(mSession);
        Log.d(TAG, "setPresetSuccess: temptype: " + targetPresetTempType);
        Log.d(TAG, "setPresetSuccess: highesttemp: " + targetHighestTemp);
        Log.d(TAG, "setPresetSuccess: lowesttemp: " + targetLowestTemp);
        Log.d(TAG, "setPresetSuccess: temptype: " + mDevice.getTempType());
        Log.d(TAG, "setPresetSuccess: highesttemp: " + mDevice.getPresetHighest());
        Log.d(TAG, "setPresetSuccess: lowesttemp: " + mDevice.getPresetLowest());
        exit();
    }

    /**
     * Reached from the timeout, a failed write, an unexpected disconnect, Bluetooth being off, or
     * a stale device in onBackPressed. Retry runs the whole send again. Cancel exits without
     * saving the pending targets, so they are lost.
     */
    private void setPresetFail() {
       Log.d(TAG, "setPresetFail: ");
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        dialog = new AlertDialog.Builder(this).setMessage("Set desired temp & humidity unsuccessfully.").setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setPresetToBLEDevice();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exit();
            }
        }).show();
    }

    /**
     * While a popup or dialog is showing, back falls through to the default handling. Otherwise,
     * LCD devices with any target differing from the stored value try to send before leaving.
     */
    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed: ");
        if ((popupWindow != null && popupWindow.isShowing()) || (dialog != null && dialog.isShowing())) {
            super.onBackPressed();
        } else {
            // These are exact comparisons against the stored values. Changing highest from 30 to
            // 35, or clearing a flag, counts as a change; reselecting the same value does not.
            if (mDevice.getDeviceType() == Device.DEVICE_TYPE_TEMPERATURE_AND_HUMIDITY_LCD && (mDevice.getTempType() != targetPresetTempType
                    || mDevice.getHumidityType() != targetPresetHumidityType
                    || mDevice.getPresetHighest() != targetHighestTemp
                    || mDevice.getPresetLowest() != targetLowestTemp
                    || mDevice.getPresetHighestHumidity() != targetHighestHumidity
                    || mDevice.getPresetLowestHumidity() != targetLowestHumidity)) {
                // If the last reading is older than 60 s at screen open, the send is not attempted
                // and the failure prompt appears directly.
                if (now - mDevice.getRecentTempTime() > 60_000) {
                    setPresetFail();
                } else {
                    setPresetToBLEDevice();
                }
            } else {
                exit();
            }
        }
    }

    /**
     * The common way out. It cancels the timeout, returns the row position with RESULT_OK, and
     * sets finished before closing the connection so the resulting disconnect callback stays
     * silent.
     */
    private void exit() {
        handler.removeCallbacks(countDown);
        Intent data = new Intent();
        data.putExtra(Const.EXTRA_NAME_DEVICE_POSITION, devicePosition);
        setResult(RESULT_OK, data);
        finished = true;
        if (mGatt != null) {
            mGatt.close();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Same guard as exit(), for when the activity is destroyed by other means; a pending
        // send's timeout and its progress dialog go with the screen.
        finished = true;
        handler.removeCallbacks(countDown);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (mGatt != null) {
            mGatt.close();
        }
        super.onDestroy();
    }

    /**
     * Pending presets for the LCD type. They are seeded from the device in initView, changed by
     * selectPreset, encoded in onDescriptorWrite, and committed in setPresetSuccess.
     */
    private float targetHighestTemp;
    private float targetLowestTemp;
    private float targetHighestHumidity;
    private float targetLowestHumidity;
    private int targetPresetHumidityType;
    private int targetPresetTempType;

    /**
     * ButterKnife routes clicks on the four preset rows here, and each row maps to its type code.
     */
    @OnClick({R.id.vPresetTempHighest, R.id.vPresetTempLowest, R.id.vPresetHumidityLowest, R.id.vPresetHumidityHighest})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.vPresetTempHighest:
                selectPreset(TEMPERATURE_HIGHEST);
                break;
            case R.id.vPresetTempLowest:
                selectPreset(TEMPERATURE_LOWEST);
                break;
            case R.id.vPresetHumidityHighest:
                selectPreset(HUMIDITY_HIGHEST);
                break;
            case R.id.vPresetHumidityLowest:
                selectPreset(HUMIDITY_LOWEST);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Const.REQUEST_CODE_LOCATION:
                try {
                    mDevice = myApplication.getDeviceByMac(mDevice.getDeviceMac());
                    tvDeviceLocation.setText(mDevice.getLocation());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }
}
