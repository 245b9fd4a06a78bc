/*
 * Builds and drives the app's settings screen: it shows stored preferences in rows, lets the user
 * change them through single-choice dialogs and switches, and writes each choice back to AppPrefs,
 * UserInfoPrefs or the static FxConfig flags. onCreate stores the activity context and reads the
 * channel meta-data, then init finds every view, sets row visibility from the build variant,
 * device and stored flags, and attaches the listeners. Dialog rows share the static settingMode: a
 * row click sets it, and showSettingOptionsDialog reads it twice, once to build the dialog and
 * again inside the radio listener to pick which preference to write. A language choice sends a
 * broadcast that finishReceiver, registered in onResume and unregistered in onDestroy, answers by
 * finishing this screen.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdTrafficControl;
import com.obsavel.videoeditor.bean.PowerAdResponse;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.DensityUtil;
import locale.LocaleWrapper;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.WidthFitDialog;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import app.editor.adapter.AppInfoAdapter;
import app.logcat.LogcatManager;
import app.prefs2.UserInfoPrefs;
import app.util.DeviceUtil;
import app.util.DialogUtils;
import util.FileUtil;
import app.util.LoginStateCleaner;
import app.util.Stats;

import hl.productor.fxlib.FxConfig;

import org.json.JSONObject;
import org.dradelor.videoeditor.database.ConfigServer;

/**
 * Settings screen; it is its own click listener only for the four social follow buttons, while
 * every other row gets an inline listener in init.
 */
public class SettingActivity extends BaseActivity
		implements View.OnClickListener {

	/**
	 * 最后点击设置项的模式
	 */
	private static int settingMode = 1;

	/**
	 * Row and switch views below are all looked up in init, so none of them may be touched before
	 * init runs from onCreate.
	 */
	private LinearLayout exportModeLayout;
	private LinearLayout editorLayout;
	private LinearLayout pathLayout;
	private LinearLayout languageLayout;
	private RelativeLayout updateLayout;
	private LinearLayout evaluateLayout;
	private LinearLayout aboutLayout;
	private LinearLayout squareModeLayout;
	private LinearLayout watermarkLayout;
	private LinearLayout videoBackgroundLayout;
	private LinearLayout hardwareAccelerationLayout;

	private LinearLayout buyProBetaLayout;
	private LinearLayout wipeoffWatermarkLayout;
	private LinearLayout groupBuyLayout;
	private TextView proBetaText;
	private TextView qualitySubtitle;
	private TextView exportSubtitle;
	private SwitchCompat pushSwitch;
	private SwitchCompat fileScanSwitch;
	private SwitchCompat hardwareAccelerationSwitch;
	private LinearLayout rateLayout;
	private LinearLayout feedbackLayout;
	private LinearLayout helpLayout;
	private LinearLayout termsPrivacyLayout;
	private LinearLayout changelogLayout;
	private LinearLayout sendAppLayout;
	private LinearLayout guideLayout;
	private LinearLayout signOutLayout;
	/**
	 * Set in init from the first matching build check: 1 for the screen recorder build, 2 for the
	 * pro-free build, 3 for the pro package, otherwise left at 0. The buy row reads it at click
	 * time and passes it to showProVersionDialog.
	 */
	int purchaseState = 0;
	private ImageView needUpdateIcon;
	/**
	 * Assigned in onCreate before init, because init and every listener it creates use this
	 * context for preferences, resources and dialogs.
	 */
	private Context activityContext;
	private LinearLayout editGuideLayout;
	private Button facebookButton;// facebook
	private Button twitterButton;// twitter
	private Button instagramButton;// instagram
	private Button youtubeButton;// youtube
	private Button debugInfoButton;
	private Toolbar toolbar;
	/**
	 * Read from manifest meta-data in onCreate; stays null if the lookup fails, and the channel
	 * check at the end of init then simply does not match.
	 */
	String umengChannel;//友盟渠道

	private LinearLayout faceResolutionLayout;
	private TextView faceResolutionText;

    private RelativeLayout powerHardwareLayout;
    private SwitchCompat powerHardwareSwitch;
    private ImageView newPowerIcon;
	
	/**
	 * Time of the previous tap on the hidden toolbar button; 0 means no earlier tap has been
	 * recorded.
	 */
	private long lastTapTime = 0;
	/**
	 * Time of the last ACTION_DOWN on the terms row, reset to 0 on every ACTION_UP.
	 */
	private long touchDownTime = 0;
	/**
	 * 广播接收者
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The only action this receiver is registered for is the one the language dialog
			// sends, so a language change closes this screen.
			finish();
		}
	};
	
	/**
	 * 上报手机默认的语言和国家
	 */
	private void setDefaultLanguage() {
		// Builds a value such as "en_US" from the default locale's language and country, for
		// example language "en" and country "US".
		String country = Locale.getDefault().getCountry();
		String lang = Locale.getDefault().getLanguage();
		WindowHelper.reportEventWithValue(activityContext, "SETTING_LANGUAGE_DEFAULT", lang + "_" + country);
	}

    //充电锁广告开关设置
    private void setupPowerAdSwitch() {
        // Shows the charge-lock row only when the stored request JSON is non-empty, the country
        // flag is set and the parsed unlock interval is above 0; otherwise the row is hidden. A
        // malformed JSON string makes fromJson throw, and nothing here catches it.
        String materialJsonStr = UserInfoPrefs.getMaterialProUnlockRequest(activityContext);
        if (!TextUtils.isEmpty(materialJsonStr) && UserInfoPrefs.isCharglockCountry(activityContext)) {
            Gson gson = new Gson();
            PowerAdResponse item = gson.fromJson(materialJsonStr.toString(), PowerAdResponse.class);
            if (item.getUnlock_interval_day() > 0) {
                powerHardwareLayout.setVisibility(View.VISIBLE);
                // The new badge shows until the settings "new" status has been set, which the
                // first toggle below does.
                if (!UserInfoPrefs.getPowerSettingNewStatus(activityContext)) {
                    newPowerIcon.setVisibility(View.VISIBLE);
                } else {
                    newPowerIcon.setVisibility(View.GONE);
                }
                // The switch is set before its listener is attached, so restoring the stored state
                // fires no event and writes nothing.
                powerHardwareSwitch.setChecked(UserInfoPrefs.getPowerContScreenStatus(SettingActivity.this));
                powerHardwareSwitch
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Any toggle, on or off, marks the badge as seen for both this
                                // screen and the home screen and hides it here at once.
                                UserInfoPrefs.setPowerSettingNewStatus(SettingActivity.this,true);
                                UserInfoPrefs.setPowerHomeNewStatus(SettingActivity.this,true);
                                if(newPowerIcon.getVisibility() == View.VISIBLE){
                                    newPowerIcon.setVisibility(View.GONE);
                                }
                                // Each branch stores the new state and sends two analytics events:
                                // one keyed by the on or off name and one carrying a yes or no
                                // flag.
                                if (isChecked) {
                                    WindowHelper.reportEventWithValue(SettingActivity.this, "FAST_CHARGE_ON", "主页设置");
                                    UserInfoPrefs.setPowerContScreenStatus(SettingActivity.this, true);
                                    // JSONObject.put declares a checked JSONException, which is
                                    // why building the event is wrapped; a failure skips only the
                                    // stats call.
                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("是否打开锁屏", "是");
                                        Stats.onEvent("锁屏相关事件", jsonObject);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    WindowHelper.reportEventWithValue(SettingActivity.this, "FAST_CHARGE_OFF", "主页设置");
                                    UserInfoPrefs.setPowerContScreenStatus(SettingActivity.this, false);
                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("是否打开锁屏", "否");
                                        Stats.onEvent("锁屏相关事件", jsonObject);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
            } else {
                powerHardwareLayout.setVisibility(View.GONE);
            }
        } else {
            powerHardwareLayout.setVisibility(View.GONE);
        }
    }

	/**
	 * Open URL
	 *
	 * @param url
	 *            URL
	 */
	private void openUrl(String url) {
		// A null URL is ignored; any other string is opened with a plain ACTION_VIEW intent and
		// left to whatever activity handles it.
		if (url == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		startActivity(intent);
	}

	/**
	 * 弹出设置选项显示框
	 */
	private void showSettingOptionsDialog() {
		// The listener reads settingMode when a radio is checked, not when the dialog is built;
		// since the field is static, the branch matches the row last clicked. Radio ids rb_0 to
		// rb_3 stand for option positions 0 to 3.
		RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (settingMode) {
				case 1:
					switch (checkedId) {
					case R.id.rb_0:
						AppPrefs.setExportType(activityContext, 0);
						break;
					case R.id.rb_1:
						AppPrefs.setExportType(activityContext, 1);
						break;
					case R.id.rb_2:
						AppPrefs.setExportType(activityContext, 2);
						break;
					case R.id.rb_3:
						AppPrefs.setExportType(activityContext, 3);
						break;
					default:
						break;
					}
					// Subtitle labels are in stored export-type order: 0 manual, 1 fast, 2 HD.
					String[] qualityStrings = new String[] {getString(R.string.export_mode_manual), getString(R.string.export_mode_fast), getString(R.string.export_mode_hd)};
					qualitySubtitle.setText(qualityStrings[AppPrefs.getExportType(activityContext, 0)]);
					break;
				case 2:
					switch (checkedId) {
					case R.id.rb_0:
						AppPrefs.setOutputPathType(activityContext, 0);
						break;
					case R.id.rb_1:
						AppPrefs.setOutputPathType(activityContext, 1);
						break;
					case R.id.rb_2:
						AppPrefs.setOutputPathType(activityContext, 2);
						break;

					default:
						break;
					}
					// After a new output path is stored, the SD card paths are refreshed first so
					// that the database check and the material copy that follow work with the
					// chosen location.
					VideoEditorApplication.getInstance().initSdCardPaths();
					VideoEditorApplication _application = (VideoEditorApplication) getApplicationContext();

					_application.checkDatabase();
					// Clearing this flag for the current version code, then calling copyMaterials
					// with every argument true, makes the bundled materials get copied again.
					AppPrefs.setSaveMusicThemeRaw(activityContext, false, DeviceUtil.getVersionCode(activityContext));
					_application.copyMaterials(true, true, true, true, true);

					// The subtitle uses the stored path type directly as an index into
					// set_path_list.
					String[] mList = getResources().getStringArray(R.array.set_path_list);
					exportSubtitle.setText(mList[AppPrefs.getOutputPathType(activityContext, 0)]);
					break;
				case 3:
					switch (checkedId) {
					case R.id.rb_0:
						// Index 0 is the automatic language and 1 is English, matching the option
						// order; only choosing English reports the device's default locale.
						LocaleWrapper.saveLanguageIndex(activityContext, 0);
						break;
					case R.id.rb_1:
						LocaleWrapper.saveLanguageIndex(activityContext, 1);
						setDefaultLanguage();
						break;
					default:
						break;
					}
					// Sent for every pick in this mode; finishReceiver catches it and closes this
					// screen.
					sendBroadcast(new Intent("SETTING_LANGUAGE_BROADER"));
					break;
				// The push row returns before opening a dialog, and its value is written by
				// pushSwitch; this branch writes the same preference together with an analytics
				// event.
				case 4:
					switch (checkedId) {
					case R.id.rb_0:
						AppPrefs.setPushMessageEnabled(activityContext, true);
						WindowHelper.reportEvent(activityContext, "SETTING_RECEIVE_NOTIFICATIONS_ON");
						break;
					case R.id.rb_1:
						AppPrefs.setPushMessageEnabled(activityContext, false);
						WindowHelper.reportEvent(activityContext, "SETTING_RECEIVE_NOTIFICATIONS_OFF");

						break;
					default:
						break;
					}

					break;
				case 5:
					switch (checkedId) {
					case R.id.rb_0:
						// Flag values follow the option order: 0 manual, 1 crop, 2 fit.
						AppPrefs.saveSquareModeChooseFlag(activityContext, 0);
						WindowHelper.reportEvent(activityContext, "SETTING_SQUARE_MODE_MANUALLY");
						break;
					case R.id.rb_1:
						AppPrefs.saveSquareModeChooseFlag(activityContext, 1);
						WindowHelper.reportEvent(activityContext, "SETTING_SQUARE_MODE_ON");
						break;
					case R.id.rb_2:
						AppPrefs.saveSquareModeChooseFlag(activityContext, 2);
						WindowHelper.reportEvent(activityContext, "SETTING_SQUARE_MODE_OFF");
						break;
					default:
						break;
					}
					break;
				case 6:
					switch (checkedId) {
					case R.id.rb_0:
						// Stored value 0 means the watermark is on and 1 means off, matching the
						// two option labels.
						AppPrefs.setWatermarkOpenTheme3d(activityContext, 0);
						WindowHelper.reportEvent(activityContext, "SETTING_WATERMARK_ON");
						break;
					case R.id.rb_1:
						AppPrefs.setWatermarkOpenTheme3d(activityContext, 1);
						WindowHelper.reportEvent(activityContext, "SETTING_WATERMARK_OFF");
						break;
					default:
						break;
					}
					break;
				case 7:
					switch (checkedId) {
					case R.id.rb_0:
						// Stored background values are 1-based and also become FxConfig.backgroundColorType.
						// Only value 3 turns on disk caching.
						AppPrefs.setVideoBackground(activityContext, 1);
						FxConfig.cacheOnDisk = false;
						FxConfig.backgroundColorType = 1;
						WindowHelper.reportEvent(activityContext, "SETTING_VIDEO_BACKGROUND_WHITE");
						break;
					case R.id.rb_1:
						AppPrefs.setVideoBackground(activityContext, 2);
						FxConfig.cacheOnDisk = false;
						FxConfig.backgroundColorType = 2;
						WindowHelper.reportEvent(activityContext, "SETTING_VIDEO_BACKGROUND_BLACK");
						break;
					case R.id.rb_2:
						AppPrefs.setVideoBackground(activityContext, 3);
						FxConfig.cacheOnDisk = true;
						FxConfig.backgroundColorType = 3;
						WindowHelper.reportEvent(activityContext, "SETTING_VIDEO_BACKGROUND_GAUSE");
						break;
					default:
						break;
					}
					break;
				case 8:
					switch (checkedId) {
					case R.id.rb_0:
						// Value 0 is the background export mode and 1 the foreground one, matching
						// the option order built for mode 8.
						AppPrefs.setOutputBackgroundType(activityContext, 0);
						break;
					case R.id.rb_1:
						AppPrefs.setOutputBackgroundType(activityContext, 1);
						break;
					case R.id.rb_2:
						AppPrefs.setOutputBackgroundType(activityContext, 2);
						break;
					default:
						break;
					}
					break;

				default:
					break;
				}
			}
		};
		// Defaults used for any mode with no case below: first option preselected, empty title and
		// no options.
		int selectIndex = 0;
		String title = "";
		String[] optionStrings = new String[] {};
		switch (settingMode) {
		// Export labels come in stored-type order, so the stored type is also the preselected
		// index.
		case 1:
			selectIndex = AppPrefs.getExportType(this, 0);
			title = getString(R.string.set_quality_info1);
			if (FxConfig.playPreview && Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight) >= 1080) {
				optionStrings = new String[] { 
						getString(R.string.export_mode_manual),
						getString(R.string.export_mode_fast),
						getString(R.string.export_mode_hd)};
			} else {
				optionStrings = new String[] { 
						getString(R.string.export_mode_manual),
						getString(R.string.export_mode_fast),
						getString(R.string.export_mode_hd)};				
			}
			break;
		case 2:
			selectIndex = AppPrefs.getOutputPathType(this, 0);
			title = getString(R.string.export_output_set);
			String[] mList = getResources().getStringArray(R.array.set_path_list);
			// Only the first two path entries are offered, so this dialog can only produce stored
			// values 0 and 1.
			optionStrings = new String[] { mList[0], mList[1] };
			break;
		case 3:
			selectIndex = LocaleWrapper.getLanguageIndex(this);
			title = getString(R.string.setting_language);
			optionStrings = new String[] { getString(R.string.setting_language_auto),
					getString(R.string.setting_language_english) };
			break;
		case 4:
			break;
		case 5:
			selectIndex = AppPrefs.getSquareModeChooseFlag(this);
			title = getString(R.string.setting_edit_mode);
			optionStrings = new String[] { getString(R.string.setting_edit_mode_manually),
					getString(R.string.setting_edit_mode_crop), getString(R.string.setting_edit_mode_fit) };
			break;
		case 6:
			selectIndex = AppPrefs.getWatermarkOpenTheme3d(this);
			title = getString(R.string.set_watermark);
			optionStrings = new String[] { getString(R.string.setting_watermark_open),
					getString(R.string.setting_watermark_close) };
			break;
		case 7:
			// The stored background value is 1-based, so 1 becomes index 0 and 2 becomes index 1;
			// with nothing stored the default 3 gives index 2.
			selectIndex = AppPrefs.getVideoBackground(this, 3) - 1;
			title = getString(R.string.set_video_background);
			optionStrings = new String[] {
					getString(R.string.setting_video_background_white),
					getString(R.string.setting_video_background_black)
			};
			break;
		case 8:
			selectIndex = AppPrefs.getOutputBackgroundType(this, 0);
			title = getString(R.string.set_export_mode);
			optionStrings = new String[] {
					getString(R.string.export_mode_background),
					getString(R.string.export_mode_foreground)
			};
			break;
		default:
			break;
		}
		// The dialog preselects selectIndex and calls the listener above when the user checks a
		// radio button.
		DialogUtils.showSingleChoiceDialog(this, title, optionStrings, selectIndex, listener);
	}

	/**
	 * Opens a store link; when the Play Store app is installed the intent is aimed at its asset
	 * browser activity, otherwise any viewer may handle it. Every exception, including no matching
	 * activity, is swallowed, so a failure does nothing.
	 */
	private void openStoreLink(String url) {
		if (url == null) {
			return;
		}
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			if (VideoEditorApplication.isGooglePlayInstalled()) {
				intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
			}
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * 显示或隐藏购买Pro版本入口
	 */
	private void setGroupBuyVisible(boolean isGroupBuy) {
		// The group-buy and buy-pro rows are always shown or hidden together.
		if (!isGroupBuy) {
			groupBuyLayout.setVisibility(View.GONE);
			buyProBetaLayout.setVisibility(View.GONE);
		} else {
			buyProBetaLayout.setVisibility(View.VISIBLE);
			groupBuyLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * dialogType 1 offers the paid version and 2 offers moving to the normal version; any other
	 * value shows a dialog with empty texts whose confirm button does nothing.
	 */
	private void showProVersionDialog(final int dialogType) {
		String btnText = "";
		String titleText = "";
		String messageText = "";
		switch (dialogType) {
		case 1:
			WindowHelper.reportEvent(this, "SETTING_BUY_PRO_VERSION");
			btnText = getString(R.string.setting_purchase);
			// The title text has one product name inside the resource string replaced before it is
			// shown.
			titleText = getResources().getString(R.string.app_pro_version).replace("V Recorder", " Master Recorder");
			messageText = getString(R.string.buy_pro_tip_content_new);
			break;
		case 2: {
			WindowHelper.reportEvent(this, "SETTING_UPDATE_TO_NORMAL_VERSION");
			btnText = getString(R.string.setting_updateto_normal_version_ok);
			titleText = getString(R.string.setting_updateto_normal_version_title);
			messageText = getString(R.string.setting_updateto_normal_version_content);
			break;
		}
		default:
			break;

		}
		Dialog dialog = DialogUtils.showMessageDialog(this, titleText, messageText, true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogType == 1) {
					WindowHelper.reportEvent(SettingActivity.this, "SETTING_BUY_PRO_VERSION_OK");
					// Passes a URL-encoded referrer tag so the market visit can be attributed to
					// this settings screen.
					VideoEditorApplication.openProInMarket(activityContext, "utm_source%3Dsetting_pro");
				} else if (dialogType == 2) {
					WindowHelper.reportEvent(SettingActivity.this, "SETTING_UPDATE_TO_NORMAL_VERSION_OK");
					openStoreLink(VideoEditorApplication.labsPromoUrl);
				}
			}
		});
		
		// The button label and cancel colour are set after creation by looking up ids inside the
		// returned dialog, so its layout must contain both buttons.
		Button okBtn = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		okBtn.setText(btnText);
		Button cancelBtn = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
		cancelBtn.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
	}

	/**
	 * Options are listed in reverse order of the gif_quality array, so radio position and stored
	 * type are mirrored: rb_0 stores 2, rb_1 stores 1, rb_2 stores 0.
	 */
	private void showFaceResolutionDialog() {
		RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.rb_0:
						AppPrefs.setFaceResolutionType(activityContext, 2);
						break;
					case R.id.rb_1:
						AppPrefs.setFaceResolutionType(activityContext, 1);
						break;
					case R.id.rb_2:
						AppPrefs.setFaceResolutionType(activityContext, 0);
						break;
					default:
						break;
				}
				String[] mList = getResources().getStringArray(R.array.gif_quality);
				// The subtitle indexes gif_quality with the stored type itself, so picking rb_0
				// stores 2 and shows mList[2], the same label that rb_0 showed.
				faceResolutionText.setText(mList[AppPrefs.getFaceResolutionType(activityContext, 1)]);
			}
		};
		String[] mList = activityContext.getResources().getStringArray(R.array.gif_quality);
		String[] optionStrings = new String[] {mList[2], mList[1], mList[0]};
		// The stored type is mirrored into a radio position: stored 0 becomes 2 and stored 2
		// becomes 0, while 1 stays 1 (the default when nothing is stored).
		int selectIndex = AppPrefs.getFaceResolutionType(activityContext, 1);
		if (selectIndex == 0) {
			selectIndex = 2;
		} else if (selectIndex == 2) {
			selectIndex = 0;
		}
		DialogUtils.showSingleChoiceDialog(this, getResources().getString(R.string.set_face_resolution_info), optionStrings, selectIndex, listener);
	}

	/**
	 * Builds the whole screen; the order matters: the charge-lock views are looked up before
	 * setupPowerAdSwitch, purchaseState is set before the buy row can be clicked, and the channel
	 * check at the end overrides visibility set earlier, so it relies on umengChannel from
	 * onCreate.
	 */
	public void init() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getText(R.string.setting));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_back_white);

		// A transparent 56dp button placed at the right end of the toolbar, with no label, acts as
		// the hidden trigger for the device info toast.
		debugInfoButton = new Button(activityContext);
		debugInfoButton.setBackgroundColor(getResources().getColor(R.color.transparent));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(activityContext, 56.0F),
				DensityUtil.dip2px(activityContext, 56.0F));
		lp.gravity = Gravity.RIGHT;
		toolbar.addView(debugInfoButton, lp);
		// 两次点击间隔不超过2秒时显示调试信息
		debugInfoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap only records its time. A second tap within 2000 ms shows the info
				// and leaves lastTapTime unchanged; for example taps at t=0 and t=1500 show it, a
				// third at t=1900 shows it again, and a tap at t=2500 just records a new time.
				if(lastTapTime > 0){
				if(System.currentTimeMillis()-lastTapTime<=2000){
				try {
					String debugString = "umeng:" + FileUtil.getMetaDataValue(activityContext, "UMENG_CHANNEL",
							"GOOGLEPLAY");
					debugString += "\npackagename:" + DeviceUtil.getAppPackageName(activityContext);
					debugString += "\n" + "phoneModel:" + DeviceUtil.getModel() + "\nProduct:" + DeviceUtil.getProduct();
					debugString += "\n" + "brandHW:" + DeviceUtil.getHardware();
					debugString += "\n" + "AndroidId:" + DeviceUtil.getDeviceId(activityContext);
					debugString += "\n" + "AndroidOS:" + DeviceUtil.getAndroidVersionName() + "("
							+ DeviceUtil.getSdkVersion() + ")";
					// Screen size is measured lazily: if either stored side is still 0, it is
					// measured before being printed.
					if (DeviceUtil.getScreenShortSide(activityContext) == 0
							|| DeviceUtil.getScreenLongSide(activityContext) == 0) {
						DeviceUtil.initScreenSize(activityContext);
					}
					debugString += "\n" + "widthHeight="
							+ DeviceUtil.getScreenLongSide(activityContext) + "*"+ DeviceUtil.getScreenShortSide(activityContext);
					debugString += "\n" + "curCpuName:" + DeviceUtil.getCpuName();
					debugString += "\n" + "coreNum:" + DeviceUtil.getCpuCoreCount();
					debugString += "\ncommand=" + DeviceUtil.getCpuAbi();
					debugString += "\nmaxCpu:" + DeviceUtil.getMaxCpuFreq();
					debugString += "\nminCpu:" + DeviceUtil.getMinCpuFreq() + "\ncurCpu:"
							+ DeviceUtil.getCurrentCpuFreq();
					debugString += LogcatManager.getMemoryReport(activityContext);

					debugString += "\nphoneNet=" + DeviceUtil.getNetworkInfo(activityContext) + "\n";

					// Any exception while collecting the fields is swallowed, and then no toast
					// appears.
					ToastUtil.showTextWithGravity(debugString, -1, 10000);
				} catch (Exception e) {
				}
				}else{
					lastTapTime = System.currentTimeMillis();
				}
				}else{
					lastTapTime = System.currentTimeMillis();
				}
			}
		});
		groupBuyLayout = (LinearLayout) findViewById(R.id.ln_setting_group_buy);
		buyProBetaLayout = (LinearLayout) findViewById(R.id.ln_setting_buyprobeta);
		proBetaText = (TextView) findViewById(R.id.tex_setting_probeta);
		wipeoffWatermarkLayout = (LinearLayout) findViewById(R.id.ln_wipeoff_watermark);
		watermarkLayout = (LinearLayout) findViewById(R.id.ln_setting_watermark);
		videoBackgroundLayout = (LinearLayout) findViewById(R.id.ln_setting_video_background);
		powerHardwareLayout = (RelativeLayout) findViewById(R.id.rl_setting_power_hardware_acceleration);
		powerHardwareSwitch = (SwitchCompat) findViewById(R.id.bt_setting_power_hardware_acceleration);
        newPowerIcon = (ImageView) findViewById(R.id.iv_new_power_setting);
        setupPowerAdSwitch();
		// Build checks run in order and the first match wins; only the screen recorder build shows
		// the purchase rows.
		if (VideoEditorApplication.isScreenRecorderVersion()) {
			purchaseState = 1;
			proBetaText.setText(R.string.setting_pay);
			setGroupBuyVisible(true);
		} else if (VideoEditorApplication.isProFreeVersion()) {
			purchaseState = 2;
			proBetaText.setText(R.string.setting_updateto_normal_version);
			setGroupBuyVisible(false);
		} else if (VideoEditorApplication.isProPackage()) {
			purchaseState = 3;
			setGroupBuyVisible(false);
		} else {
			setGroupBuyVisible(false);
		}
		// The watermark-removal row is hidden on every build.
		wipeoffWatermarkLayout.setVisibility(View.GONE);
		editGuideLayout = (LinearLayout) findViewById(R.id.ln_setting_edit_guide);
		editorLayout = (LinearLayout) findViewById(R.id.ln_setting_editor);
		faceResolutionLayout = (LinearLayout) findViewById(R.id.ln_setting_face_resolution);
		faceResolutionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFaceResolutionDialog();
			}
		});
		faceResolutionText = (TextView) findViewById(R.id.tv_setting_face_resolution);
		String[] qualityString = getResources().getStringArray(R.array.gif_quality);
		// The face resolution subtitle uses the stored type as the gif_quality index, with 1 when
		// nothing is stored.
		faceResolutionText.setText(qualityString[AppPrefs.getFaceResolutionType(activityContext, 1)]);

		exportModeLayout = (LinearLayout) findViewById(R.id.ln_setting_export_mode);
		// The export mode row stays visible when audio is muted or when export is allowed;
		// otherwise it is hidden.
		if(!FxConfig.muteAudio && !FxConfig.isExportAllowed(this)) {
			exportModeLayout.setVisibility(View.GONE);
		}
		qualitySubtitle = (TextView) findViewById(R.id.tv_setting_quality_subtitle);
		exportSubtitle = (TextView) findViewById(R.id.tv_setting_export_subtitle);
		String[] qualityStrings = new String[] {getString(R.string.export_mode_manual), getString(R.string.export_mode_fast), getString(R.string.export_mode_hd)};
		qualitySubtitle.setText(qualityStrings[AppPrefs.getExportType(activityContext, 0)]);
		pathLayout = (LinearLayout) findViewById(R.id.ln_setting_path);
		// The output path row can only appear below API level 19 with a writable second SD card;
		// on 19 and above it is always hidden.
		if (DeviceUtil.getSdkVersion() < 19) {
			if (!VideoEditorApplication.sd2Writable) {
				pathLayout.setVisibility(View.GONE);
			} else {
				pathLayout.setVisibility(View.VISIBLE);
			}
		} else {
			pathLayout.setVisibility(View.GONE);
		}
		String[] mList = getResources().getStringArray(R.array.set_path_list);
		int index = AppPrefs.getOutputPathType(activityContext, 0);
		// A stored index at or past the end of set_path_list falls back to 0 so the subtitle
		// lookup cannot go out of range.
		if (index >= mList.length)
			index = 0;
		exportSubtitle.setText(mList[index]);
		languageLayout = (LinearLayout) findViewById(R.id.ln_setting_language);
		rateLayout = (LinearLayout) findViewById(R.id.ln_setting_rate);
		updateLayout = (RelativeLayout) findViewById(R.id.ln_setting_update);
		needUpdateIcon = (ImageView) findViewById(R.id.iv_need_update_setting);
		evaluateLayout = (LinearLayout) findViewById(R.id.ln_setting_evaluate);
		aboutLayout = (LinearLayout) findViewById(R.id.ln_setting_about);
		squareModeLayout = (LinearLayout) findViewById(R.id.ln_square_mode);
		LinearLayout pushLayout = (LinearLayout) findViewById(R.id.ln_setting_push_z);

		// Only in debug mode, a long press on this text flips the static release-URL flag and
		// toasts the new state; returning false leaves the event unconsumed.
		if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
			TextView c = (TextView) findViewById(R.id.setting_open_conn_rel_url);
			c.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					ConfigServer.isConnRelUrl = !ConfigServer.isConnRelUrl;
					if (ConfigServer.isConnRelUrl) {
						ToastUtil.showText("Release URL Open!");
					} else {
						ToastUtil.showText("Release URL Close!");
					}
					return false;
				}
			});
		}

		pushSwitch = (SwitchCompat) findViewById(R.id.bt_setting_push_switch);
		fileScanSwitch = (SwitchCompat) findViewById(R.id.bt_setting_file_scan);
		hardwareAccelerationLayout = (LinearLayout) findViewById(R.id.rl_setting_hardware_acceleration);
		hardwareAccelerationSwitch = (SwitchCompat) findViewById(R.id.bt_setting_hardware_acceleration);
		facebookButton = (Button) findViewById(R.id.setting_follow_facebook);
		twitterButton = (Button) findViewById(R.id.setting_follow_twitter);
		instagramButton = (Button) findViewById(R.id.setting_follow_instagram);
		youtubeButton = (Button) findViewById(R.id.setting_follow_youtube);
		// The YouTube button is not made visible here and is hidden at the end of init.
		facebookButton.setVisibility(View.VISIBLE);
		twitterButton.setVisibility(View.VISIBLE);
		instagramButton.setVisibility(View.VISIBLE);
		guideLayout = (LinearLayout) findViewById(R.id.ln_setting_guide);
		feedbackLayout = (LinearLayout) findViewById(R.id.ln_setting_feekback);
		helpLayout = (LinearLayout) findViewById(R.id.ln_setting_help);
		termsPrivacyLayout = (LinearLayout) findViewById(R.id.ln_setting_terms_privacy);
		changelogLayout = (LinearLayout) findViewById(R.id.ln_setting_changelog);
		sendAppLayout = (LinearLayout) findViewById(R.id.ln_setting_sendapp);
		signOutLayout = (LinearLayout) findViewById(R.id.ln_setting_sign_out);
		// With login type 0 the sign-out row is hidden together with the divider inside the send
		// row; any other type shows sign-out.
		if (LoginStateCleaner.getDefaultLoginType() == 0) {
			sendAppLayout.findViewById(R.id.split_line).setVisibility(View.INVISIBLE);
			signOutLayout.setVisibility(View.GONE);
		} else {
			signOutLayout.setVisibility(View.VISIBLE);
		}
		// The divider inside the sign-out row is hidden in every case.
		signOutLayout.findViewById(R.id.split_line).setVisibility(View.INVISIBLE);
		signOutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Signing out clears the login state, then hides the row and the send-row divider
				// the same way init does when no login is present.
				LoginStateCleaner.clearLoginState();
				ToastUtil.showText(getResources().getString(R.string.user_logout));
				sendAppLayout.findViewById(R.id.split_line).setVisibility(View.INVISIBLE);
				signOutLayout.setVisibility(View.GONE);
			}
		});
		buyProBetaLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// purchaseState is read at click time, so it holds the value init assigned.
				showProVersionDialog(purchaseState);
			}
		});
		editGuideLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WindowHelper.reportEvent(activityContext, "SETTING_CLICK_EDIT_TIPS");
				ActivityLauncher.launchActivity(activityContext, EditGuideActivity.class);
			}
		});
		sendAppLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				// The shared text is the invite prefix followed by a fixed download link; the
				// chooser lets the user pick the sending app.
				sendIntent.putExtra(Intent.EXTRA_TEXT,
						getString(R.string.invite_friend_prefix) + "http://app.example/get");
				startActivity(Intent.createChooser(sendIntent, getString(R.string.setting_recommend_to_friend)));
			}
		});
		// The purchase block and the feedback row are hidden on every build.
		LinearLayout l = (LinearLayout) findViewById(R.id.la_setting_purchase);
		l.setVisibility(View.GONE);
		feedbackLayout.setVisibility(View.GONE);
		// One handler for all dialog rows: it stores the row's mode in the static settingMode and
		// opens the shared dialog. An unmatched id keeps the previous mode and still opens the
		// dialog, and the push row returns without opening one.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				final int id = v.getId();
				switch (id) {
				case R.id.ln_setting_export_mode:
					settingMode = 8;
					break;
				case R.id.ln_setting_editor:
					settingMode = 1;
					break;
				case R.id.ln_setting_watermark:
					settingMode = 6;
					break;
				case R.id.ln_setting_path:
					settingMode = 2;
					break;
				case R.id.ln_setting_language:
					settingMode = 3;
					break;
				case R.id.ln_square_mode:
					settingMode = 5;
					break;
				case R.id.ln_setting_push_z:
					settingMode = 4;
					return;
				case R.id.ln_setting_video_background:
					settingMode = 7;
					break;
				}
				showSettingOptionsDialog();
			}
		};
		editorLayout.setOnClickListener(onClickListener);
		exportModeLayout.setOnClickListener(onClickListener);
		watermarkLayout.setOnClickListener(onClickListener);
		videoBackgroundLayout.setOnClickListener(onClickListener);
		pathLayout.setOnClickListener(onClickListener);
		squareModeLayout.setOnClickListener(onClickListener);

		// The push switch writes the flag directly and sends no analytics event.
		boolean isPushMessageEnable = AppPrefs.isPushMessageEnabled(this);
		pushSwitch.setChecked(isPushMessageEnable);
		pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppPrefs.setPushMessageEnabled(activityContext, isChecked);
			}
		});

		// max is the camera's largest pixel count, or 0 when the size is unknown or has fewer than
		// two values.
		int max = 0;
		int[] cameraMaxSize = VideoEditorApplication.cameraMaxSize;
		if (cameraMaxSize != null && cameraMaxSize.length >= 2) {
			max = cameraMaxSize[0] * cameraMaxSize[1];
		}

		int width = DeviceUtil.getScreenLongSide(activityContext);
		int height = DeviceUtil.getScreenShortSide(activityContext);
		// The row is hidden below API 18, when the camera maximum is under 640*600 = 384000
		// pixels, or when the screen area is at most 384000 and equals it. Example: camera
		// 1280x720 gives 921600 and a 1920x1080 screen gives 2073600, so the row shows; an unknown
		// camera gives 0 and hides it.
		if (DeviceUtil.getSdkVersion() < 18 || (width * height <= 640 * 600 && width * height == max)
				|| max < 640 * 600) {
			hardwareAccelerationLayout.setVisibility(View.GONE);
		} else {
			hardwareAccelerationLayout.setVisibility(View.VISIBLE);
			// In fast-start mode the switch and the stored preference are both forced to
			// FxConfig.proEdition; the listener is not attached yet, so no toast appears.
			if (FxConfig.fastStart) {
				hardwareAccelerationSwitch.setChecked(FxConfig.proEdition);
				AppPrefs.setVideoHwEncodeEnable(activityContext, FxConfig.proEdition);
			} else {
				boolean videoHwEncodeEnable = AppPrefs.isVideoHwEncodeEnable(this);
				hardwareAccelerationSwitch.setChecked(videoHwEncodeEnable);
			}
		}
		
		// The listener is attached even when the row is hidden; each toggle stores the choice and
		// sets both static encoder flags to the same value.
		hardwareAccelerationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppPrefs.setVideoHwEncodeEnable(activityContext, isChecked);
				FxConfig.proEdition = isChecked;
				FxConfig.hdrEnabled = isChecked;
				if (isChecked) {
					ToastUtil.showResText(R.string.setting_hw_acc_toast_2);
				} else {
					ToastUtil.showResText(R.string.setting_hw_acc_toast_1);
				}
			}
		});

		// Stored flag 0 hides the file scan row, 1 means on and 2 means off; the switch is checked
		// only for 1.
		int nmode = AppPrefs.getFileScanNotificationOpenFlag(this);
		LinearLayout lnSetFileScan = (LinearLayout) findViewById(R.id.rl_setting_file_scan);
		if (nmode == 0) {
			lnSetFileScan.setVisibility(View.GONE);
		} else {
			fileScanSwitch.setChecked(nmode == 1);
			fileScanSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						AppPrefs.setFileScanNotificationOpenFlag(activityContext, 1);
					} else {
						AppPrefs.setFileScanNotificationOpenFlag(activityContext, 2);
					}
				}
			});
		}

		// The language row is shown and clickable only when language_select has more than one
		// entry.
		if (getResources().getStringArray(R.array.language_select).length > 1) {
			languageLayout.setOnClickListener(onClickListener);
		} else {
			languageLayout.setVisibility(View.GONE);
		}
		rateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WindowHelper.reportEvent(activityContext, "TELL_A_FRIEND");

				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/*");
				intent.putExtra(Intent.EXTRA_SUBJECT,
						activityContext.getResources().getString(R.string.settingg_share_friend_title));
				intent.putExtra(Intent.EXTRA_TEXT,
						activityContext.getResources().getString(R.string.settingg_share_friend_text));
				intent.putExtra(Intent.EXTRA_TITLE,
						activityContext.getResources().getString(R.string.settingg_share_friend_title));
				activityContext.startActivity(Intent.createChooser(intent, "Share Text"));
			}
		});
		// version info
		SharedPreferences preferences = activityContext.getSharedPreferences("update_info", MODE_PRIVATE);
		// The update badge is only ever turned on here; when the flag is false the icon keeps
		// whatever visibility the layout gives it.
		Boolean isUpdate = preferences.getBoolean("need_update", false);
		if (isUpdate == true) {
			needUpdateIcon.setVisibility(View.VISIBLE);
		}
		updateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					WindowHelper.reportEvent(activityContext, "SETTING_CLICK_UPDATE");

					// Opens a market search for this package; if no app handles the market scheme,
					// the exception is caught and only logged.
					String url = "market://search?q=pname:" + VideoEditorApplication.appPackageName;
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(marketIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		evaluateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WindowHelper.reportEvent(SettingActivity.this, "CLICK_SETTING_EVALUATE");
				final AtomicInteger evaluateClickNum = new AtomicInteger(0);
			}
		});

		aboutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AboutDialog(activityContext, R.style.fade_dialog_style).show();
			}
		});

		// social
		facebookButton.setOnClickListener(this);
		twitterButton.setOnClickListener(this);
		instagramButton.setOnClickListener(this);
		youtubeButton.setOnClickListener(this);
		// In debug mode only, a long press opens an input dialog whose number sets the ad material
		// time; text that is not a whole number, such as "abc", sets 0 instead. Returning false
		// leaves the press unconsumed.
		twitterButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
					final Dialog inputDialog = DialogUtils.showInputDialog(activityContext, null, null);
					final EditText input = (EditText) inputDialog.findViewById(R.id.dialog_edit);
					Button dialogButton = (Button) inputDialog.findViewById(R.id.bt_dialog_ok);
					dialogButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String content = input.getText().toString();
							try {
								AdTrafficControl.getInstace().setMaterialTime(Integer.parseInt(content));
							} catch (Exception e) {
								e.printStackTrace();
								AdTrafficControl.getInstace().setMaterialTime(0);
							}
							inputDialog.dismiss();
						}
					});
					Button cancelButton = (Button) inputDialog.findViewById(R.id.bt_dialog_cancel);
					cancelButton.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
				}
				return false;
			}
		});
		// guid
		guideLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// // 恢复引导页状态
				SharedPreferences prefs = VideoEditorApplication.getPreferences();
				prefs.edit().putBoolean("main_menu", true).commit();
				prefs.edit().putBoolean("choose_menu", true).commit();
				prefs.edit().putBoolean("choose_menu_new", true).commit();
				prefs.edit().putBoolean("choose_menu_new_one", true).commit();
				prefs.edit().putBoolean("editop_menu", true).commit();
				prefs.edit().putBoolean("editop_trim", true).commit();
				prefs.edit().putBoolean("editop_text", true).commit();
				prefs.edit().putBoolean("editor_voice", true).commit();
				prefs.edit().putBoolean("editor_voice_set", true).commit();
				prefs.edit().putBoolean("editop_music", true).commit();
				prefs.edit().putBoolean("editop_fx", true).commit();
				prefs.edit().putBoolean("editor_text", true).commit();
				Logger.info("jdoe", "--------------");
				// 回到主页
				Intent backHome = new Intent();
				backHome.setClass(activityContext, MainActivity.class);
				// With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task is brought
				// forward and the activities above it, this one included, are finished.
				backHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(backHome);
			}
		});

		changelogLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The changelog is read from the file chosen with false first; if that read
				// returns an empty string, the file chosen with true is tried instead.
				String file_name = Tools.getChangelogFileName(activityContext, false);
				Logger.info("SettingActivity", "filePath======" + file_name);
				String infoListJsonString = Tools.readChangelog(activityContext, file_name);
				if ("".equals(infoListJsonString)) {
					file_name = Tools.getChangelogFileName(activityContext, true);
					infoListJsonString = Tools.readChangelog(activityContext, file_name);
				}

				// The parsed entries feed the list adapter, and the dialog is then resized through
				// setDialogWidth.
				ArrayList infs = Tools.parseAppInfoList(infoListJsonString);
				Logger.info("SettingActivity", "infs======" + infs.size());
				AppInfoAdapter appInfoAdapter = new AppInfoAdapter(activityContext, infs);
				WidthFitDialog appInfoDialog = (WidthFitDialog) DialogUtils.showListTipsDialog(activityContext,
						getString(R.string.changelog_setting), appInfoAdapter, null);
				appInfoDialog.setDialogWidth(appInfoDialog, false);
			}
		});

		helpLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WindowHelper.reportEvent(activityContext, "SETTING_CLICK_FAQ");
			}
		});

		// 按住15秒以上松开时弹出广告服务器设置
		termsPrivacyLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down records the press time; up opens the ad server dialog only when at least
				// 15000 ms have passed. Both up paths reset the time to 0 and consume the event.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchDownTime = System.currentTimeMillis();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (System.currentTimeMillis() - touchDownTime >= 15 * 1000) {
						boolean isOpenAdServer = UserInfoPrefs.getAdUrl(SettingActivity.this);
						DialogUtils.showAdServerDialog(SettingActivity.this);
						touchDownTime = 0;
						return true;
					} else {
						touchDownTime = 0;
						return true;
					}
				}
				return false;
			}
		});
		youtubeButton.setVisibility(View.GONE);
		// Runs last so that, for this channel, it overrides the purchase rows shown earlier; a
		// null channel does not match.
		if ("CHUANYIN".equals(umengChannel)) {
			wipeoffWatermarkLayout.setVisibility(View.GONE);
			setGroupBuyVisible(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug("onActivityResult", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
	}

	@Override
	public void onBackPressed() {
		// When the stored running flag is the string "false", MainActivity is started before this
		// screen finishes; any other value, null included, just finishes.
		if ("false".equals(AppPrefs.getAppRunningFlag(activityContext))) {
			Intent intent = new Intent();
			intent.setClass(activityContext, MainActivity.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		Handler mHandler = new Handler();
		// Must be assigned before init, which uses activityContext throughout.
		activityContext = this;
		try {
			PackageManager packageManager = getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// Only NameNotFoundException is caught; the channel comes from the UMENG_CHANNEL
			// meta-data entry.
			umengChannel = applicationInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		init();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Unregistering a receiver that is not registered throws, so the call is wrapped in
			// case registration in onResume failed.
			unregisterReceiver(finishReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// The toolbar's up arrow goes through onBackPressed, so it follows the same MainActivity
		// check as the back key.
		if (itemId == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		WindowHelper.clearCache(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		WindowHelper.resetState(this);

		// 注册语言变化接收广播
		try {
			IntentFilter filt = new IntentFilter();
			filt.addAction("SETTING_LANGUAGE_BROADER");
			// Registered each time the screen resumes so that a language pick from the dialog
			// closes it.
			registerReceiver(finishReceiver, filt);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// The Facebook button first tries the app's page link and, if starting it throws, opens
		// the mobile web page; the other buttons go through openUrl. Each click first sends an
		// analytics event naming the network.
		switch (v.getId()) {
		case R.id.setting_follow_facebook:
			WindowHelper.reportEventWithValue(activityContext, "LEAD_SETTINGS_CLICK", "Facebook");
			try {
				Intent facebookIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("fb://page/YOUR_FACEBOOK_PAGE_ID"));
				startActivity(facebookIntent);
			} catch (Exception e) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://m.facebook.com/exampleapp")));
			}
			break;
		case R.id.setting_follow_twitter:
			WindowHelper.reportEventWithValue(activityContext, "LEAD_SETTINGS_CLICK", "Twitter");
			openUrl("https://twitter.com/exampleapp");
			break;
		case R.id.setting_follow_instagram:
			WindowHelper.reportEventWithValue(activityContext, "LEAD_SETTINGS_CLICK", "Instagram");
			openUrl("https://www.instagram.com/exampleapp");
			break;
		case R.id.setting_follow_youtube:
			WindowHelper.reportEventWithValue(activityContext, "LEAD_SETTINGS_CLICK", "Youtube");
			openUrl("https://www.youtube.com/channel/YOUR_YOUTUBE_CHANNEL_ID");
			break;

		default:
			break;
		}
	}

}
