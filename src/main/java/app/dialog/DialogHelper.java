/*
 * Builds and shows the app's AlertDialogs, each through DialogFactory.createDialogBuilder:
 * notices, instructions and yes/no confirmations. Which methods work depends on the constructor.
 * The Context constructor fills only context, so the methods that test context work and those that
 * test activity return silently. The Activity constructor fills activity and listener, enabling
 * the opposite set. Confirmations report back through listener.onResult with 1 for the positive
 * button, 0 for the negative one and a string tag naming the dialog, in some cases after writing
 * AppPreferences. Each method swallows any exception thrown while building or showing its dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import aplicaciones.paleta.legionanime.R;

import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.DialogFactory;

import e.a.a.listener.ImageCallback;

public class DialogHelper {
    /**
     * Set only by the Context constructor. The notice methods that test it do nothing on an
     * instance built from an Activity.
     */
    private Context context;

    /**
     * Set only by the Activity constructor, together with listener. Every method that calls
     * listener tests this field first.
     */
    private Activity activity;

    /**
     * Receives onResult(code, tag). The tag is the only thing telling the listener which dialog
     * answered, so the tag strings must stay in step with the code that handles them.
     */
    private ImageCallback listener;

    /**
     * Use this constructor for any confirmation that calls the listener; the context-based methods
     * stay inert on such an instance.
     */
    public DialogHelper(Activity activity, ImageCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The file name is shown only when success is true. On failure, both the title and the message
     * are replaced and fileName is not used.
     */
    public void showSaveResult(String fileName, boolean success) {
        try {
            if (this.context != null) {
                AlertDialog.Builder dialogBuilder = DialogFactory.createDialogBuilder(this.context);
                dialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.cancel());
                String title = "Archivo Guardado";
                String message = "El archivo excel ha sido guardado en Descargas con el nombre " + fileName;
                if (!success) {
                    title = "Upss";
                    message = "Hubo un error, no fue posible guardar archivo excel";
                }
                dialogBuilder.setTitle(title);
                dialogBuilder.setMessage(message);
                dialogBuilder.create().show();
            }
        } catch (Exception ignored) {
        }
    }

    public void showMessage(String message) {
        try {
            if (this.context != null) {
                AlertDialog.Builder dialogBuilder = DialogFactory.createDialogBuilder(this.context);
                dialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.cancel());
                // An empty title leaves only the message and the OK button visible.
                dialogBuilder.setTitle("");
                dialogBuilder.setMessage(message);
                dialogBuilder.create().show();
            }
        } catch (Exception ignored) {
        }
    }

    public void showAutoSeenPrompt() {
        try {
            if (this.context != null) {
                AppPreferences prefs = new AppPreferences();
                AlertDialog.Builder dialogBuilder = DialogFactory.createDialogBuilder(this.context);
                // OK stores true and Cancel stores false through the same context. The value is
                // written only when one of the two buttons is pressed.
                dialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.cancel();
                    prefs.setAutomaticSeen(this.context, true);
                });
                dialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.cancel();
                    prefs.setAutomaticSeen(this.context, false);
                });
                dialogBuilder.setTitle("");
                dialogBuilder.setMessage(R.string.want_to_activate_automatic_seen);
                dialogBuilder.create().show();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Information only; no preference is read or written and no result is reported.
     */
    public void showRestrictedContentNotice() {
        try {
            if (this.context != null) {
                AlertDialog.Builder dialogBuilder = DialogFactory.createDialogBuilder(this.context);
                dialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.cancel());
                dialogBuilder.setTitle("Protección Familiar Activada");
                dialogBuilder.setMessage("Tus padres o tutor no desean que leas este contenido, ya que puede no ser apropiado para tu edad.");
                dialogBuilder.create().show();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Information only. Its OK button just closes the dialog.
     */
    public void showFavoritesWelcome() {
        try {
            if (this.context != null) {
                AlertDialog.Builder dialogBuilder = DialogFactory.createDialogBuilder(this.context);
                dialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.cancel());
                dialogBuilder.setTitle("Bienvenido a Favoritos y Más");
                dialogBuilder.setMessage("Aquí podrá consultar sus últimos 30 episodios vistos, series que marcó como favoritos, terminados,etc\n\nRecuerda que si das clic largo en alguno se removerá de tu lista, puedes cambiar esta configuración así como formas y colores desde el icono de pincel ubicado en el lado superior derecho.");
                dialogBuilder.create().show();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Plain notice gated on context; nothing is stored.
     */
    public void showTipDialog() {
        try {
            if (this.context != null) {
                AlertDialog.Builder dialogBuilder = DialogFactory.createDialogBuilder(this.context);
                dialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.cancel());
                dialogBuilder.setTitle("Tip");
                dialogBuilder.setMessage("Recuerda que puedes cambiar la frecuencia de los tips, avisos de la partes superior para la sección Recientes desde el icono de engrane ubicado en el menú lateral izquierdo.");
                dialogBuilder.create().show();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Plain notice gated on context; pressing OK only closes it.
     */
    public void showUnavailableWarning() {
        try {
            if (this.context != null) {
                AlertDialog.Builder dialogBuilder = DialogFactory.createDialogBuilder(this.context);
                dialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.cancel());
                dialogBuilder.setTitle("Atención!");
                dialogBuilder.setMessage("No fue posible reproducir ni descargar en esta opción para el episodio seleccionado, favor de intentar en otra opción como F1S, FJK , etc. Puede ayudar a la comunidad oprimiendo el icono de banderita.");
                dialogBuilder.create().show();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Reports tag "previousAsSeen" with 1 for OK or 0 for Cancel. What gets marked is left
     * entirely to the listener.
     */
    public void showMarkPreviousDialog() {
        try {
            if (this.activity != null) {
                AlertDialog.Builder dialogBuilder = DialogFactory.createDialogBuilder(this.activity);
                dialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.cancel();
                    this.listener.onResult(1, "previousAsSeen");
                });
                dialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.cancel();
                    this.listener.onResult(0, "previousAsSeen");
                });
                dialogBuilder.setTitle(R.string.warning);
                dialogBuilder.setMessage("¿Desear marcar los episodios anteriores como visto?");
                dialogBuilder.create().show();
            }
        } catch (Exception ignored) {
        }
    }

    public void showDownloadInstructions() {
        try {
            if (this.context != null) {
                AppPreferences prefs = new AppPreferences();
                // The dialog appears only while this returns true for index 0, despite the
                // variable's name.
                boolean dontShow = prefs.isInstructionEnabled(this.context, 0);
                if (dontShow) {
                    AlertDialog.Builder dialogBuilder = DialogFactory.createDialogBuilder(this.context);
                    // Writes false for index 0, so later calls stop at the check above. OK only
                    // closes the dialog and leaves it enabled.
                    dialogBuilder.setNegativeButton("No volver a mostrar", (dialog, which) -> {
                        dialog.cancel();
                        prefs.setInstructionShown(this.context, false, 0);
                    });
                    dialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.cancel());
                    dialogBuilder.setTitle("Instrucciones");
                    dialogBuilder.setMessage("1- Iniciar el vídeo para poder detectar el enlace de descarga\n2- Seleccionar forma de descarga.\n3-Ser feliz :)\n\n**Si por error cierra pantalla de opciones, arriba estará icono descarga morado");
                    dialogBuilder.create().show();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Unlike the other notices, the title and message here come from string resources.
     */
    public void showLoginRequired() {
        try {
            if (this.context != null) {
                AlertDialog.Builder dialogBuilder = DialogFactory.createDialogBuilder(this.context);
                dialogBuilder.setTitle(R.string.warning);
                dialogBuilder.setMessage(R.string.necessary_login);
                dialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.cancel());
                dialogBuilder.create().show();
            }
        } catch (Exception ignored) {
        }
    }

    public void showOpeningInstructions() {
        try {
            if (this.context != null) {
                AppPreferences prefs = new AppPreferences();
                // Same rule as the download instructions, but kept under index 1, so each
                // instruction dialog can be turned off separately.
                boolean dontShow = prefs.isInstructionEnabled(this.context, 1);
                if (dontShow) {
                    AlertDialog.Builder dialogBuilder = DialogFactory.createDialogBuilder(this.context);
                    dialogBuilder.setNegativeButton("No volver a mostrar", (dialog, which) -> {
                        dialog.cancel();
                        prefs.setInstructionShown(this.context, false, 1);
                    });
                    dialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.cancel());
                    dialogBuilder.setTitle("Instrucciones");
                    // API level 23 is Android 6.0. Older devices get the alternative steps instead
                    // of the icon description.
                    if (Build.VERSION.SDK_INT >= 23) {
                        dialogBuilder.setMessage("1- En parte inferior izquierda verá iconos blancos.\n2-El de flechas girando es para cambiar de opening/ending.\n3- El de un círculo deslizable es para que terminando el opening inicie uno nuevo");
                    } else {
                        dialogBuilder.setMessage("Para android inferiores a 6.0 el servicio no es compatible sin embargo se les presenta una alternativa:\n\n1- Dar click en play general entonces verá nombre del opening/ending.\n2- Usar play morado.\n3-Flecha circular para cambiar opening/ending aleatorio (repetir pasos 1 y 2).");
                    }
                    dialogBuilder.create().show();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Tag "wantDeleteFile". The dialog deletes nothing itself; the listener acts on a 1.
     */
    public void showDeleteDialog() {
        try {
            if (this.activity != null) {
                AlertDialog.Builder dialogBuilder = DialogFactory.createDialogBuilder(this.activity);
                dialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.cancel();
                    this.listener.onResult(1, "wantDeleteFile");
                });
                dialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.cancel();
                    this.listener.onResult(0, "wantDeleteFile");
                });
                dialogBuilder.setTitle(R.string.warning);
                dialogBuilder.setMessage("¿Está seguro desea eliminar este archivo?");
                dialogBuilder.create().show();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Tag "wantSynchronize", with 1 for OK and 0 for Cancel.
     */
    public void confirmSynchronize() {
        try {
            if (this.activity != null) {
                AlertDialog.Builder dialogBuilder = DialogFactory.createDialogBuilder(this.activity);
                dialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.cancel();
                    this.listener.onResult(1, "wantSynchronize");
                });
                dialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.cancel();
                    this.listener.onResult(0, "wantSynchronize");
                });
                dialogBuilder.setTitle(R.string.warning);
                dialogBuilder.setMessage("¿Desea sincronizar sus favoritos,vistos?");
                dialogBuilder.create().show();
            }
        } catch (Exception ignored) {
        }
    }

    public void showProviderNotice(String provider) {
        try {
            // Skipped for the exact names F1C, F1A, F4 and A4, and for any name containing F2,
            // such as "F2X". A null provider throws and is swallowed, so no dialog appears.
            if (this.context != null && !provider.equals("F1C") && !provider.equals("F1A") && !provider.equals("F4") && !provider.equals("A4") && !provider.contains("F2")) {
                AppPreferences prefs = new AppPreferences();
                AlertDialog.Builder dialogBuilder = DialogFactory.createDialogBuilder(this.context);
                dialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.cancel());
                // Shown only when consumeFirstTimeFlag for index 2 returns 1. For example,
                // provider "F3" with the flag at 1 gets the notice.
                boolean showWarning = prefs.consumeFirstTimeFlag(this.context, 2) == 1;
                if (showWarning) {
                    dialogBuilder.setTitle("Aviso Importante");
                    dialogBuilder.setMessage("Está usando proveedor " + provider + ", si el reproductor no le es compatible se le invita a usar el icono de play morado de la barra superior cuando aparezca por si prefiere verlo en app de vídeos externa o intentar con otro proveedor F3,F4,F5. \n No ponemos publicidad por cada episodio solo es 1 esporadicamente con fines de mantener la app, si ve un comportamiento raro favor de contactarnos.Gracias");
                    dialogBuilder.create().show();
                }
            }
        } catch (Exception ignored) {
        }
    }

    public void showThemeDialog() {
        try {
            if (this.activity != null) {
                AppPreferences prefs = new AppPreferences();
                // Asks for confirmation only when flag 6 returns 1. Otherwise the else branch
                // reports 1 at once, so the listener receives "changeTheme" either way.
                boolean isFirstTime = prefs.consumeFirstTimeFlag(this.activity, 6) == 1;
                if (isFirstTime) {
                    AlertDialog.Builder dialogBuilder = DialogFactory.createDialogBuilder(this.activity);
                    dialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> {
                        dialog.cancel();
                        this.listener.onResult(1, "changeTheme");
                    });
                    dialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                        dialog.cancel();
                        this.listener.onResult(0, "changeTheme");
                    });
                    dialogBuilder.setTitle(R.string.warning);
                    dialogBuilder.setMessage("¿Está seguro quiere cambiar el tema? , al cambiar perderá las personalizaciones de colores que haya realizado.");
                    dialogBuilder.create().show();
                } else {
                    this.listener.onResult(1, "changeTheme");
                }
            }
        } catch (Exception ignored) {
        }
    }

    public void showSubEnglishPro() {
        try {
            if (this.activity != null) {
                AppPreferences prefs = new AppPreferences();
                // Only the exact value "1" shows the offer. A null value throws and is swallowed,
                // and then no result is reported.
                String isRestricted = prefs.getFieldF(this.activity);
                if (isRestricted.equals("1")) {
                    AlertDialog.Builder dialogBuilder = DialogFactory.createDialogBuilder(this.activity);
                    // Tag "contentNotAvaliable", spelled as the listener receives it. The positive
                    // button reports 1 and Cancel reports 0.
                    dialogBuilder.setPositiveButton("Ir a tienda-legión.", (dialog, which) -> {
                        dialog.cancel();
                        this.listener.onResult(1, "contentNotAvaliable");
                    });
                    dialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                        dialog.cancel();
                        this.listener.onResult(0, "contentNotAvaliable");
                    });
                    dialogBuilder.setTitle("Contenido Sub-Inglés Pro");
                    dialogBuilder.setMessage("Le invitamos a convertirse en usuario pro para poder disfrutar del contenido sub-inglés y otras sorpresas.");
                    dialogBuilder.create().show();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Leaves activity and listener null, so only the context-gated methods do anything on this
     * instance.
     */
    public DialogHelper(Context context) {
        this.context = context;
    }

    public void showUpdateInfo() {
        try {
            // Gated on activity, unlike the other resource-text notices, so it needs the Activity
            // constructor.
            if (this.activity != null) {
                AlertDialog.Builder dialogBuilder = DialogFactory.createDialogBuilder(this.activity);
                dialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.cancel());
                dialogBuilder.setTitle(R.string.about_this_update);
                dialogBuilder.setMessage(R.string.about_update_message);
                dialogBuilder.create().show();
            }
        } catch (Exception ignored) {
        }
    }

    public void showResumeDialog(String lastVideoTitle) {
        try {
            if (this.activity != null) {
                AppPreferences prefs = new AppPreferences();
                AlertDialog.Builder dialogBuilder = DialogFactory.createDialogBuilder(this.activity);
                // On OK, the stored last video is saved with empty values and a final true, the
                // set-time flag is raised, and page 96 and previous page 0 are stored before
                // reporting 1. The order lets the listener read the updated preferences.
                dialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.cancel();
                    prefs.saveLastVideo(this.activity, "", 0, 0,false, true);
                    prefs.setLastVideoSetTime(this.activity, true);
                    prefs.setPage(this.activity, 96);
                    prefs.setPrevPage(this.activity, 0);
                    this.listener.onResult(1, "goToLastVideo");
                });
                dialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.cancel();
                    // Cancel saves the same empty values but with a final false, and does not
                    // change the page settings.
                    prefs.saveLastVideo(this.activity, "", 0, 0,false, false);
                    this.listener.onResult(0, "goToLastVideo");
                });
                dialogBuilder.setTitle(R.string.warning);
                dialogBuilder.setMessage(lastVideoTitle);
                dialogBuilder.create().show();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Context-gated notice with resource text; nothing is stored.
     */
    public void showSpecialThanks() {
        try {
            if (this.context != null) {
                AlertDialog.Builder dialogBuilder = DialogFactory.createDialogBuilder(this.context);
                dialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.cancel());
                dialogBuilder.setTitle(R.string.special_thank_ecma_title);
                dialogBuilder.setMessage(R.string.special_thank_ecma_message);
                dialogBuilder.create().show();
            }
        } catch (Exception ignored) {
        }
    }

    public void showMusicDialog() {
        try {
            if (this.activity != null) {
                AlertDialog.Builder dialogBuilder = DialogFactory.createDialogBuilder(this.activity);
                // There is only a positive button, so "aboutMusic" is only ever reported with 1.
                dialogBuilder.setPositiveButton(R.string.txt_continue, (dialog, which) -> {
                    dialog.cancel();
                    this.listener.onResult(1, "aboutMusic");
                });
                dialogBuilder.setTitle(R.string.warning);
                dialogBuilder.setMessage(R.string.special_thanks_moe);
                dialogBuilder.create().show();
            }
        } catch (Exception ignored) {
        }
    }

    public void showMarkAllDialog(boolean isSeen) {
        try {
            if (this.activity != null) {
                // Captured once so both buttons report the same tag. isSeen true gives
                // "allAsSeen", false gives "allAsNotSeen".
                final String action = !isSeen ? "allAsNotSeen" : "allAsSeen";
                AlertDialog.Builder dialogBuilder = DialogFactory.createDialogBuilder(this.activity);
                dialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.cancel();
                    this.listener.onResult(1, action);
                });
                dialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.cancel();
                    this.listener.onResult(0, action);
                });
                dialogBuilder.setTitle(R.string.warning);
                // For isSeen false the question reads "...como No visto?", and for true "...como
                // visto?".
                dialogBuilder.setMessage("¿Está seguro desea marcar todos los episodios como " + (!isSeen ? "No " : "") + "visto?");
                dialogBuilder.create().show();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Context-gated notice shown before leaving the app's own content; no result is reported.
     */
    public void showThirdPartyWarning() {
        try {
            if (this.context != null) {
                AlertDialog.Builder dialogBuilder = DialogFactory.createDialogBuilder(this.context);
                dialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.cancel());
                dialogBuilder.setTitle("Atención");
                dialogBuilder.setMessage("Será redireccionado a contenido de terceros, si le gusta esa página es invitado a visitarla en cualquier momento.");
                dialogBuilder.create().show();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The context parameter, not the field, is used for AppUtils and for every preference call;
     * activity is needed only to build the dialog and start the browser.
     */
    public void showUpdateDialog(int updateMode, Context context) {
        try {
            if (this.activity != null) {
                AppPreferences prefs = new AppPreferences();
                AppUtils api = new AppUtils(context);
                AlertDialog.Builder dialogBuilder = DialogFactory.createDialogBuilder(this.activity);
                dialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Mode 1 opens the app's market page. Mode 2 opens the URL from resolveUrl
                    // with "app" and 0 in a browser. Any other mode only resets the mode.
                    if (updateMode == 1) {
                        api.openMarketForApp(context);
                    } else if (updateMode == 2) {
                        Intent browser = new Intent("android.intent.action.VIEW", Uri.parse(prefs.resolveUrl(context, "app", 0)));
                        this.activity.startActivity(browser);
                    }
                    // Both buttons store update mode 0. Only Cancel calls the listener, with 0 and
                    // tag "updateDialog"; OK reports nothing.
                    prefs.setUpdateMode(context, 0);
                    dialog.cancel();
                });
                dialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                    prefs.setUpdateMode(context, 0);
                    dialog.cancel();
                    this.listener.onResult(0, "updateDialog");
                });
                dialogBuilder.setTitle(R.string.want_update);
                dialogBuilder.create().show();
            }
        } catch (Exception ignored) {
        }
    }
}
