/*
 * Supplies two integer game settings, each read from Android integer resources through the
 * context's Resources captured in the constructor; the Customization goes to GameCustom.
 */
package ru.belnotra.thousandplus.client.customization;

import android.content.Context;
import android.content.res.Resources;

import ru.belnotra.cardsdk.client.customization.Customization;
import ru.belnotra.cardsdk.client.customization.GameCustom;
import ru.belnotra.durakplus.android.R;

public class NineCustom extends GameCustom
{
  private Resources res;

  public NineCustom(Context context, Customization customization)
  {
    super(customization);
    res = context.getResources();
  }
  
  public int getRateDefault()
  {
    // This is a plain integer resource, so no parsing step can fail here.
    return res.getInteger(R.integer.nine_rate);
  }
  
  public int getShowPassPeriod()
  {
    return res.getInteger(R.integer.nine_show_pass_period);
  }
}
