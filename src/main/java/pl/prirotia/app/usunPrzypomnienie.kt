/*
 * Removes the given PrzypomnienieDodatkowe by its id, then calls zaladuj to reload the screen.
 */
package pl.prirotia.app

internal suspend fun usunPrzypomnienie(activity: SzczegolyActivity, dodatkowe: PrzypomnienieDodatkowe) {
    ApiKlient.usunPrzypomnienieDodatkowe(activity, activity.wydarzenieId, dodatkowe.id)
    activity.zaladuj()
}
