/*
 * Builds one WidgetListaFactory per request from the application context and the widget id in the
 * intent; an intent without that extra gives the factory AppWidgetManager.INVALID_APPWIDGET_ID
 * instead.
 */
package pl.prirotia.app

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.widget.RemoteViewsService

/**
 * Feeds the list widget. WidgetLista puts the widget id into the service intent, so each widget
 * gets a factory for its own view setting.
 */
class WidgetListaService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsService.RemoteViewsFactory =
        WidgetListaFactory(
            applicationContext,
            intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        )
}
