/*
 * Builds a settings screen from several preference XML files, chosen by the "section" argument,
 * and reacts to changes and clicks on its entries. Theme, sub-theme, background image and family
 * mode go through onPreferenceChange, which stores them via AppPreferences and returns false, so
 * Android never persists the raw value itself. Other non-persistent entries found by
 * bindColorPreferences are saved as ints. Clicks open the system notification settings, restart
 * the app at MainActivity, or start an ApiRequestTask whose outcome comes back through the
 * Callback2 methods. Every dialog uses the context captured in onCreate, so no handler works
 * before that call.
 */
package app.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.activities.ui.MainActivity;
import aplicaciones.paleta.legionanime.activities.ui.SettingsActivity;

import app.api.ApiRequestTask;
import app.util.AppUtils;
import app.util.AppPreferences;
import app.util.AdManager;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Listens to its own preferences and acts as the callback of the ApiRequestTask it launches. It
 * expects to be hosted by SettingsActivity, because theme changes cast getActivity() to that
 * class.
 */
public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener,
    Preference.OnPreferenceClickListener, ApiRequestTask.Callback2 {

  /**
   * Context para utilizar en la Actividad.
   */
  private Context context;

  /**
   * Set each time the notifications-for-all-new entry is clicked; that task reports back through
   * the Callback2 methods below.
   */
  private ApiRequestTask requestTask;

  /**
   * Desplegar ventana para que el usuario introduzca su Password.
   *
   * Al activar se asigna la contraseña; para desactivar el Modo familiar se requiere la
   * contraseña correcta.
   *
   * @param enable        {@link Boolean} true para activar, false para desactivar
   * @param highlightPref {@link Preference}
   */
  private void showPasswordDialog(boolean enable, Preference highlightPref) {
    // The checkbox was left unchanged when onPreferenceChange returned false, so it is set here
    // only after valid input. Cancel or an empty entry keeps the previous state.
    AppPreferences appPreferences = new AppPreferences();
    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
    final EditText editText = new EditText(context);
    editText.setTextColor(getResources().getColor(R.color.colorSanguineBrown));
    // Combines the text class with the password variation so the typed characters are masked.
    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    dialog.setView(editText);
    dialog.setTitle("");
    if (enable) {
      dialog.setMessage("Favor de asignar una contraseña");
    } else {
      dialog.setMessage("Para desactivar escriba la contraseña");
    }
    dialog.setPositiveButton(R.string.ok, (dialog1, i) -> {
      boolean save = true;
      String text = editText.getText().toString();
      // Empty input only shows a toast and saves nothing, so family mode can never be turned on
      // with an empty password.
      if (!TextUtils.isEmpty(text)) {
        if (enable) {
          appPreferences.setPassFamily(context, text);
          showInfoDialog("Para mayor seguridad hacia sus hijos recomendamos use alguna aplicación " +
              "para bloquear las acciones de eliminar apps o acceder a configuraciones de android.");
        } else {
          // Disabling needs checkPassFamily to accept the text. On success the stored password is
          // cleared; on a mismatch save turns false, and neither the flag nor the checkbox
          // changes.
          if (appPreferences.checkPassFamily(context, text)) {
            appPreferences.setPassFamily(context, "");
            showInfoDialog("Modo Familiar Desactivado");
          } else {
            save = false;
            showInfoDialog("Contraseña incorrecta");
          }
        }
        // Reached after an enable, or after a disable with the right password. The stored flag,
        // the default value and the visible check mark are all set to the same value.
        if (save) {
          appPreferences.setFamilyFriendly(context, enable);
          highlightPref.setDefaultValue(enable);
          ((CheckBoxPreference) highlightPref).setChecked(enable);
          onResume();
        }
      } else {
        Toast.makeText(context, "Contraseña debe tener al menos 1 caracter",
            Toast.LENGTH_LONG).show();
      }
    });
    dialog.setNegativeButton(R.string.cancel, (dialog12, which) -> dialog12.cancel());
    dialog.show();
  }

  /**
   * Retry and start notices need no handling here; the request is only started from
   * onPreferenceClick.
   */
  @Override
  public void asyncRequestTryAgain(int retryAsyncTaskCode, int adapterResource, int mAnimeId) {

  }

  @Override
  public void asyncRequestStarted(int taskCode, int mAnimeId) {

  }

  @Override
  public void asyncRequestCompleted(JSONObject response, int taskCode, int mAnimeId) {
    // The JSON response is turned into its string form and handed to AppUtils.parseResponse. Its
    // result is read below as a success flag at index 0 and a message at index 1.
    ArrayList<Object> responseMap = new AppUtils(context)
        .parseResponse(String.valueOf(response), 0, "No fue posible enviar sugerencia. " +
            "Intente nuevamente");
    // Index 0 is cast to boolean, so parseResponse must put a Boolean there. The two branches
    // differ only in the title argument.
    if ((boolean) responseMap.get(0)) {
      showAlertDialog(responseMap.get(1).toString(), "");
    } else {
      showAlertDialog(responseMap.get(1).toString(), "Atención");
    }
  }

  @Override
  public void asyncRequestWithError(String message, int retryAsyncTaskCode, int mAnimeId) {
    // Errors from the task are shown as a long toast with the text the task supplies.
    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Created before the screen is built, because its license check decides whether the PRO group
    // is added.
    AdManager adManager = new AdManager(getActivity());

    // Stays 0 when the fragment has no arguments, which builds the full screen.
    int section = 0;

    context = getActivity();

    if (this.getArguments() != null) {
      section = getArguments().getInt("section");
    }

    // Section 0 builds the full screen. Sections 1 to 6, 9 and 13 add only their own group here,
    // and any other value adds no section-specific file.
    if (section == 0) {
      try {
        AppPreferences appPrefs = new AppPreferences();
        // Player option 13 controls the extra ad group: it is added when the value is empty or
        // "1". Any exception while reading it just leaves the group out.
        String adsStatus = appPrefs.getPlayerOption(context, 13);
        if (TextUtils.isEmpty(adsStatus) || adsStatus.equals("1")) {
          addPreferencesFromResource(R.xml.pref_extra_ad);
        }
      } catch (Exception ignored) {

      }

      AppPreferences appPreferences = new AppPreferences();

      // Files are appended in call order, so their entries appear on screen in this same order
      // after the optional ad group.
      addPreferencesFromResource(R.xml.pref_main);
      // Si el Usuario tiene Licencia o si la opción 2 está activa debe agregar PRO
      if (adManager.hasValidLicense() || appPreferences.isSourceEnabled(context, 2)) {
        addPreferencesFromResource(R.xml.pref_pro);
      }
      addPreferencesFromResource(R.xml.pref_general);
      addPreferencesFromResource(R.xml.pref_navigation);
      addPreferencesFromResource(R.xml.pref_search);
      addPreferencesFromResource(R.xml.pref_recents);
      addPreferencesFromResource(R.xml.pref_directories);
      addPreferencesFromResource(R.xml.pref_emission);
      addPreferencesFromResource(R.xml.pref_videos);
      addPreferencesFromResource(R.xml.pref_my_videos);
      addPreferencesFromResource(R.xml.pref_synopsis);
      addPreferencesFromResource(R.xml.pref_favorites);
      addPreferencesFromResource(R.xml.pref_notifications);
    } else if (section == 1) {
      addPreferencesFromResource(R.xml.pref_recents);
    } else if (section == 2) {
      addPreferencesFromResource(R.xml.pref_directories);
    } else if (section == 3) {
      addPreferencesFromResource(R.xml.pref_emission);
    } else if (section == 4) {
      addPreferencesFromResource(R.xml.pref_videos);
    } else if (section == 5) {
      addPreferencesFromResource(R.xml.pref_synopsis);
    } else if (section == 6) {
      addPreferencesFromResource(R.xml.pref_favorites);
    } else if (section == 9) {
      addPreferencesFromResource(R.xml.pref_my_videos);
    } else if (section == 13) {
      addPreferencesFromResource(R.xml.pref_notifications);
    }

    // Every positive section also gets the general and navigation groups, and sections 1 to 3 also
    // get search. For example, section 2 shows directories, general, navigation and search, while
    // section 9 shows my videos, general and navigation.
    if (section > 0) {
      addPreferencesFromResource(R.xml.pref_general);
      addPreferencesFromResource(R.xml.pref_navigation);
      if (section > 0 && section <= 3) {
        addPreferencesFromResource(R.xml.pref_search);
      }
    }

    // Runs after all files are added, so entries from every group are reached.
    bindColorPreferences(getPreferenceScreen());

    // Colors
    Preference mTheme = findPreference(getString(R.string.pref_key_theme));
    Preference mSubTheme = findPreference(getString(R.string.pref_key_subtheme));
    Preference image = findPreference(getString(R.string.key_general_img));

    // Registered after bindColorPreferences, so these three reach onPreferenceChange even when
    // they are persistent.
    image.setOnPreferenceChangeListener(this);
    mTheme.setOnPreferenceChangeListener(this);
    mSubTheme.setOnPreferenceChangeListener(this);

    // Only the full screen wires these click entries. The null checks let the screen load when the
    // added files lack one of them.
    if (section == 0) {
      Preference enableNotif = findPreference(getString(R.string.default_android_notif_settings));
      if (enableNotif != null) {
        enableNotif.setOnPreferenceClickListener(this);
      }
      Preference problemWithAds = findPreference(getString(R.string.key_ads_problem));
      if (problemWithAds != null) {
        problemWithAds.setOnPreferenceClickListener(this);
      }
      Preference enableNewNotif = findPreference(getString(R.string.key_enable_notif_all_new));
      if (enableNewNotif != null) {
        enableNewNotif.setOnPreferenceClickListener(this);
      }
      Preference familyFriendly = findPreference(getString(R.string.key_family_friendly));
      familyFriendly.setOnPreferenceChangeListener(this);
    }
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    // Resolves which entry changed: 0 is theme, 1 sub-theme, 2 background image and 3 family mode.
    // Anything else stays -1, such as the non-persistent lists bound by bindColorPreferences.
    int colorNumber = -1;

    if (preference == findPreference(getString(R.string.pref_key_theme))) colorNumber = 0;
    if (preference == findPreference(getString(R.string.pref_key_subtheme))) colorNumber = 1;
    if (preference == findPreference(getString(R.string.key_general_img))) colorNumber = 2;
    if (preference == findPreference(getString(R.string.key_family_friendly))) colorNumber = 3;

    // The other colours are not persistent: they are kept as the int that AppPreferences reads.
    if (colorNumber < 0 && newValue != null && !preference.isPersistent()) {
      // newValue must be the text of a decimal int; for example "3" is stored as the int 3 under
      // the entry's key. Other text makes parseInt throw.
      PreferenceManager.getDefaultSharedPreferences(context).edit()
          .putInt(preference.getKey(), Integer.parseInt(newValue.toString())).apply();
    }

    if (colorNumber >= 0) {
      String colorValue;

      AppPreferences appPreferences = new AppPreferences();

      if (newValue != null) {
        if (colorNumber == 3) {
          // The password dialog decides later whether the checkbox changes; meanwhile the returned
          // false keeps it as it was.
          showPasswordDialog((boolean) newValue, preference);
          onResume();
        } else {
          colorValue = newValue.toString();
          if (colorNumber < 2) {
            // Indices 0 and 1 select the theme or sub-theme slot in setThemeColorInt. The activity
            // then rebuilds its toolbar, which needs the host to be SettingsActivity.
            appPreferences.setThemeColorInt(getActivity(), colorValue, colorNumber);
            preference.setDefaultValue(colorValue);
            preference.setIcon(R.color.colorWhite);
            onResume();
            if (getActivity() != null) {
              SettingsActivity vidActivity = (SettingsActivity) getActivity();
              vidActivity.setupToolbar();
            }
          } else {
            // Index 2 is the background image, which handleImagePreference handles by its value.
            handleImagePreference(colorValue, preference);
          }
        }
      } else {
        if (colorNumber == 3) {
          showPasswordDialog((boolean) newValue, preference);
          onResume();
        } else {
          if (colorNumber < 2) {
            // With no value, the theme slot is given the fixed string "-999999" instead of an
            // entry from the list.
            appPreferences.setThemeColorInt(getActivity(), "-999999", colorNumber);
            onResume();
            if (getActivity() != null) {
              SettingsActivity vidActivity = (SettingsActivity) getActivity();
              vidActivity.setupToolbar();
            }
          } else {
            // A null image value becomes "--", which handleImagePreference treats like any value
            // other than "1" and stores as "0".
            handleImagePreference("--", preference);
          }
        }
      }
    }

    // Always false, so Android never writes newValue itself; every change above is stored by hand.
    return false;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    // Any exception in these handlers, such as no activity able to open the settings intent, is
    // swallowed, and false is returned either way.
    try {
      if (preference != null) {
        //USO DE LAS PREFERENCIAS POR DEFECTO DE ANDROID
        if (preference == findPreference(getString(R.string.default_android_notif_settings))) {
          Intent intent = new Intent();
          // API 26 and later use the public notification-settings action. API 21 to 25 use the
          // same action string with package and uid extras, and older versions open the app
          // details screen through a package: URI.
          if (Build.VERSION.SDK_INT > 25) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
          } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", getActivity().getPackageName());
            intent.putExtra("app_uid", getActivity().getApplicationInfo().uid);
          } else {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
          }
          getActivity().startActivity(intent);
        } else if (preference == findPreference(getString(R.string.key_ads_problem))) {
          // Can only be closed with OK. That finishes every activity of this task, clears the
          // stored page with clearPage and starts MainActivity anew.
          AlertDialog.Builder dialog = new AlertDialog.Builder(context);
          dialog.setPositiveButton(R.string.ok, (dialog12, which) -> {
            getActivity().finishAffinity();
            new AppPreferences().clearPage(context);
            Intent intentMain = new Intent(getActivity(), MainActivity.class);
            startActivity(intentMain);
            getActivity().finish();
            dialog12.cancel();
          });
          dialog.setCancelable(false);
          dialog.setTitle("Atención");
          dialog.setMessage("Es posible se tenga que cerrar - abrir la aplicación para que se " +
              "apliquen los cambios");
          dialog.create().show();
        } else if (preference == findPreference(getString(R.string.key_enable_notif_all_new))) {
          new AppPreferences();
          Toast.makeText(context, "Espere un momento por favor, se está procesando la " +
              "solicitud", Toast.LENGTH_LONG).show();
          // The result arrives later through asyncRequestCompleted or asyncRequestWithError on
          // this fragment.
          requestTask = new ApiRequestTask(this, context, 7, 27, 27);
          requestTask.execute();
        }
      }
    } catch (Exception ignored) {

    }
    return false;
  }

  /**
   * The colour lists of every section are stored here, see onPreferenceChange.
   */
  private void bindColorPreferences(PreferenceGroup group) {
    // Recurses into categories and nested screens, so leaves at any depth are reached. Persistent
    // leaves get no listener here, so Android stores them itself.
    for (int i = 0; i < group.getPreferenceCount(); i++) {
      Preference preference = group.getPreference(i);
      if (preference instanceof PreferenceGroup) {
        bindColorPreferences((PreferenceGroup) preference);
      } else if (!preference.isPersistent()) {
        preference.setOnPreferenceChangeListener(this);
      }
    }
  }

  /**
   * Shown right after the permission request, because the request returns at once. The user must
   * tap the option again once access is granted.
   */
  private void showStoragePermissionHint() {
    android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(context);
    dialog.setPositiveButton(R.string.ok, (dialog1, i) -> dialog1.cancel());
    dialog.setTitle("");
    dialog.setMessage("Cuando haya autorizado los permisos de almacenamietno vuelva a oprimir " +
        "la opción por favor y gracias :)");
    dialog.create().show();
  }

  /**
   * Desplegar un Dialog Rápido solo para mostrar información
   */
  private void showInfoDialog(String text) {
    // Can be dismissed with back or OK; it only informs and changes no state.
    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
    dialog.setPositiveButton(R.string.ok, (dialog1, i) -> dialog1.cancel());
    dialog.setCancelable(true);
    dialog.setTitle("");
    dialog.setMessage(text);
    dialog.create().show();
  }

  /**
   * Dialogo para el cambio de Imagen
   *
   * @param value      {@link String} Valor para decidir que hacer con la Imagen
   * @param preference {@link Preference}
   */
  private void handleImagePreference(String value, Preference preference) {
    AppPreferences appPreferences = new AppPreferences();
    // Only "1" starts the picker flow. Every other value, including empty, resets the stored image
    // setting to "0".
    if (!TextUtils.isEmpty(value) && value.equals("1")) {
      // Primero vamos a verificar si tenemos permisos
      if (requestStoragePermission(getActivity())) {
        preference.setDefaultValue(value);
        appPreferences.setGeneralImg(context, value);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setNegativeButton(R.string.cancel, (dialog12, which) -> dialog12.cancel());
        dialog.setPositiveButton(R.string.ok, (dialog1, which) -> {
          try {
            Intent backgroundImageIntent = new Intent();
            backgroundImageIntent.setType("image/*");
            backgroundImageIntent.setAction(Intent.ACTION_GET_CONTENT);
            // Launched from the activity with request code 1, so the chosen image is delivered to
            // the activity's onActivityResult, not to this fragment. A failure to start it is
            // ignored.
            getActivity().startActivityForResult(Intent.createChooser(backgroundImageIntent,
                "Seleccione una Imagen."), 1);
          } catch (Exception ignored) {
          }
          dialog1.cancel();
        });
        dialog.setCancelable(false);
        dialog.setTitle("Cambio de Imagen");
        dialog.setMessage("¿Deseas cambiar Imagen de Fondo?");
        dialog.create().show();
      }
    } else {
      preference.setDefaultValue("0");
      appPreferences.setGeneralImg(context, "0");
    }
  }

  /**
   * Solicitar permisos a nivel sistema para obtener información de la SD.
   *
   * @param activity {@link Activity}
   * @return enabled {@link Boolean}
   */
  private boolean requestStoragePermission(Activity activity) {
    // Returns false right after asking, because the answer arrives later, with request code 2, at
    // the activity. Below API 23 no runtime request is made.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasStoragePermission()) {
      ActivityCompat.requestPermissions(activity, new String[]
          {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
          2);
      showStoragePermissionHint();
      return false;
    }
    return true;
  }

  /**
   * Verificar que permisos ya han sido activados.
   *
   * @return permission {@link Boolean}
   */
  private boolean hasStoragePermission() {
    // True below API 23; otherwise both write and read access must already be granted.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (ContextCompat.checkSelfPermission(context,
        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) ==
        PackageManager.PERMISSION_GRANTED);
  }

  /**
   * Mostrar un mensaje al usuario; el título recibido no se utiliza.
   *
   * @param message {@link String}
   */
  private void showAlertDialog(String message, String title) {
    // Uses the framework AlertDialog rather than androidx. Because it is non-cancelable, only OK
    // closes it.
    android.app.AlertDialog.Builder alertDialogNoNetwork = new android.app.AlertDialog
        .Builder(context);
    alertDialogNoNetwork
        .setTitle("")
        .setMessage(message)
        .setPositiveButton(R.string.ok, (dialog, id) -> dialog.cancel());
    alertDialogNoNetwork.setCancelable(false).create().show();
  }
}
