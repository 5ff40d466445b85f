/*
 * Reads game settings from the Android resources captured at construction, while the parent
 * GameCustom keeps the Customization.
 */
package ru.belnotra.thousandplus.client.customization;

import android.content.Context;
import android.content.res.Resources;

import ru.belnotra.cardsdk.client.customization.Customization;
import ru.belnotra.cardsdk.client.customization.GameCustom;
import ru.belnotra.durakplus.android.R;

public class DurakCustom extends GameCustom
{
  private Resources res;
  
  public DurakCustom(Context context, Customization customization)
  {
    super(customization);
    res = context.getResources();
  }
  
  public int getShowToastPeriod()
  {
    return res.getInteger(R.integer.durak_show_toast_period);
  }
  
  public int getMaxPlayers()
  {
    // The value is stored as a string resource, so a non-numeric value makes parseInt throw
    // NumberFormatException.
    return Integer.parseInt(res.getString(R.string.durak_max_player_size));
  }
}
