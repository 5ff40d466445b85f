/*
 * Builds and shows the end-of-round dialog for the durak game. It fills the shared game-over
 * layout with a title that either names the player given by smartId or uses a generic text. Only
 * in a game that is neither a multiplayer server nor a client, it also adds a ranked table of the
 * player-controlled participants, built from the rate manager. The dialog's buttons then depend on
 * the device's role: a server gets only "new game", a client gets a plain "OK", and a local game
 * gets "exit" and "new game".
 */
package ru.belnotra.thousandplus.android.controller;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.SortedSet;

import ru.belnotra.cardsdk.client.controller.Controller;
import ru.belnotra.cardsdk.client.controller.GameScreenController;
import ru.belnotra.cardsdk.client.ui.AlertDialogCreator;
import ru.belnotra.cardsdk.client.ui.DisplayManager;
import ru.belnotra.cardsdk.game.GameManager;
import ru.belnotra.cardsdk.game.RateManager;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.cardsdk.game.Statistic;
import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.game.durak.DurakRateRow;

public class ShowGameOverDurakUiTask
    implements Runnable {

    /**
     * Id of the player named in the title and highlighted in the table; 0 selects the generic
     * title and turns highlighting off.
     */
    private int smartId;
    private GameScreenController gameScreenController;


    public ShowGameOverDurakUiTask(GameScreenController gameScreenController, int smartId) {
        this.smartId = smartId;
        this.gameScreenController = gameScreenController;
    }


    @Override
    public void run() {
        Controller controller;
        DisplayManager displayManager;
        Context context;
        Resources res;
        LayoutInflater mInflater;
        View view;
        TableLayout table;
        GameManager gameManager;
        ArrayList<Integer> ids;
        RateManager rateManager;
        SortedSet<RateManager.Rate> rateMap;
        int rateCount;
        DurakRateRow durakRate;
        Statistic statistic;
        View viewRow;
        TextView text0, text1, text2, text3;
        Runnable newGameAction, exitAction;
        AlertDialogCreator creator;

        controller = gameScreenController.getController();
        displayManager = controller.getDisplayManager();
        // The game screen object must also be a Context, or this cast throws.
        context = (Context) gameScreenController.getGameScreen();
        res = context.getResources();
        mInflater = LayoutInflater.from(context);

        // No parent is passed because the view becomes the content of a dialog rather than part of
        // an existing hierarchy.
        view = mInflater.inflate(R.layout.nine_game_over, null);

        table = (TableLayout) view.findViewById(R.id.rate_rows);
        // The same layout is used by the other game-over task, which hides this table, so it is
        // made visible explicitly here.
        table.setVisibility(View.VISIBLE);

        final TextView titleView = (TextView) view.findViewById(R.id.gameOverYuoWon);
        final String titleText;
        if (smartId != 0) {
            String loserName = gameScreenController.getPlayerNameById(smartId);
            titleText = res.getString(R.string.durak_game_dialog_game_over_title1) + loserName;
        }
        else
            titleText = res.getString(R.string.durak_game_dialog_game_over_title2);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(titleText);

        // Multiplayer games skip the ranking entirely, so the dialog then shows only the title.
        if (! gameScreenController.isMPServer() && ! gameScreenController.isMPClient()) {
            gameManager = gameScreenController.getGameManager();
            // Only participants whose name matches the player constant are ranked; the rest never
            // get a row.
            ids = new ArrayList<Integer>();
            for (Smart smart : gameManager.getSmartsMap().values())
                if (smart.getName() == GameManager.SMART_NAME_PLAYER)
                    ids.add(smart.getId());

            rateManager = gameManager.getRateManager();
            // The set is sorted, so iterating it yields rows in rank order as defined by the
            // rates' ordering.
            rateMap = rateManager.getRates(ids);

            // This is the 1-based position shown in the first cell; the third rate iterated is
            // shown as a bold "3.".
            rateCount = 1;
            for (RateManager.Rate rate : rateMap) {
                // The cast requires every rate from this manager to be a DurakRateRow; any other
                // type throws ClassCastException.
                durakRate = (DurakRateRow) rate;
                statistic = durakRate.getStatistic();

                viewRow = mInflater.inflate(R.layout.durak_rate_row, null);

                text0 = (TextView) viewRow.findViewById(R.id.cell0);
                text1 = (TextView) viewRow.findViewById(R.id.cell1);
                text2 = (TextView) viewRow.findViewById(R.id.cell2);
                text3 = (TextView) viewRow.findViewById(R.id.cell3);

                text0.setText(Html.fromHtml("<b>" + String.valueOf(rateCount) + "</b>" + "."));
                text1.setText(gameScreenController.getPlayerNameById(rate.id));
                text2.setText(Html.fromHtml(res.getText(R.string.rate_cell_total_game) + "<b>" + String.valueOf(statistic.getTotalGame()) + "</b>"));
                text3.setText(Html.fromHtml(res.getText(R.string.durak_rate_cell_total_durak) + "<b>" + String.valueOf(statistic.getWinning()) + "</b>"));
                // The zero check keeps the generic case from highlighting any row, even if a rate
                // carried id 0.
                if ((smartId != 0) && (rate.id == smartId)) {
                    int color = context.getResources().getColor(R.color.game_screen_pname);
                    text0.setTextColor(color);
                    text1.setTextColor(color);
                    text2.setTextColor(color);
                    text3.setTextColor(color);
                }

                table.addView(viewRow);

                ++rateCount;
            }
        }

        // Saves before restarting, so the finished game's state is stored before
        // startGame(START_TYPE_NEW) replaces it.
        newGameAction = new Runnable() {
            @Override
            public void run() {
                gameScreenController.saveGame();
                gameScreenController.getGameManager().startGame(GameManager.START_TYPE_NEW);
            }
        };

        creator = new AlertDialogCreator();
        creator.setView(view);
        // A server's dialog cannot be cancelled, so the round only moves on through "new game".
        if (gameScreenController.isMPServer()) {
            creator.setPositiveButton(res.getText(R.string.dialog_new_game), newGameAction);
            creator.setCancelable(false);
        }
        else if (gameScreenController.isMPClient()) {
            // A null action makes "OK" just close the dialog, and a client may also cancel it.
            creator.setPositiveButton(res.getText(R.string.dialog_ok), null);
            creator.setCancelable(true);
        }
        else {
            exitAction = new Runnable() {
                @Override
                public void run() {
                    // The screen lock is released before the game screen is finished.
                    gameScreenController.lockGameScreen(false);
                    gameScreenController.getGameScreen().finish();
                }
            };
            creator.setNegativeButton(res.getText(R.string.dialog_exit), exitAction);
            creator.setPositiveButton(res.getText(R.string.dialog_new_game), newGameAction);
            creator.setCancelable(false);
        }

        displayManager.showDialog(gameScreenController.getGameScreen(), creator);
    }
}
