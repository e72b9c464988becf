package quavedor.net.app;

import app.drawer.AppHelper;

/** The shops the user hearted: the Shops list over the user's favourites. */
public class Act_Fav extends Shops {

    @Override
    protected String listUrl() {
        return getString(R.string.url) + "sellers/getShops.php?uid=" + AppHelper.getUserId(this) + "&fav=true";
    }

    @Override
    protected String screenTitle() {
        return getString(R.string.fav_shops);
    }
}
