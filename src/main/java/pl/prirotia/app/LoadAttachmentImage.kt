/*
 * Fetches the attachment bitmap through the activity and sets it on the view only if a bitmap came
 * back and the dialog is still showing.
 */
package pl.prirotia.app

import android.widget.ImageView
import androidx.appcompat.app.AlertDialog

// Dogrywa obraz zalacznika do otwartego podgladu.
internal suspend fun loadAttachmentImage(
    activity: ChatActivity,
    zalacznik: ChatAttachment,
    dialog: AlertDialog,
    obraz: ImageView
) {
    val bitmap = activity.pobierzBitmapZalacznika(zalacznik)
    if (bitmap != null && dialog.isShowing) {
        obraz.setImageBitmap(bitmap)
    }
}
