/*
 * Runs the Android multiplayer setup for the card game. A dialog picks the connection technology
 * and whether this device hosts or joins. Bluetooth is then enabled if needed, and either a
 * listening session is started with a list of player slots, or a device picker opens and a client
 * session connects to the chosen host. Each peer link is a Session in the inherited session map,
 * holding a BluetoothService whose events return through a BtHandler bound to that session's id.
 * Incoming bytes are deserialized through a class filter and either dispatched as remote calls to
 * the game screen controller (answered when a reply is wanted) or stored as responses, with
 * waiting threads woken.
 */
package ru.belnotra.thousandplus.android.controller;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

import ru.belnotra.cardsdk.android.bluetooth.BluetoothService;
import ru.belnotra.cardsdk.client.configuration.GameConfig;
import ru.belnotra.cardsdk.client.controller.GameScreenController;
import ru.belnotra.cardsdk.client.controller.MultiPlayerScreenController;
import ru.belnotra.cardsdk.client.ui.AlertDialogCreator;
import ru.belnotra.cardsdk.client.ui.DisplayManager;
import ru.belnotra.cardsdk.client.ui.GameScreen;
import ru.belnotra.cardsdk.client.ui.ListMenuItem;
import ru.belnotra.cardsdk.game.GameManager;
import ru.belnotra.thousandplus.android.App;
import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.activities.DeviceListActivity;
import ru.belnotra.thousandplus.android.widget.MenuAdapter;

/**
 * Host and client setup both run through the session map and helpers inherited from
 * MultiPlayerScreenController, and the per-session BluetoothService handlers defined below.
 */
public class AndroidMultiPlayerScreenController extends MultiPlayerScreenController
{
	/**
	 * These values match the positions in the connection technology spinner, because the selected
	 * position is stored as the technology and startConnectionService switches on it.
	 */
	public static final int MULTIPLAYER_BY_BLUETOOTH_ID = 0;
	public static final int MULTIPLAYER_BY_INTERNET_ID = 1;
	
    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * These codes go to startActivityForResult and are matched again in onActivityResult, to tell
     * the device picker's result from the enable-Bluetooth prompt.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    
    private static final String TAG = "AndroidMultiPlayerScreenController";
    
    // What the game link sends: the games' cards, smarts, statuses, dialogs, rates and profiles, the
    // boxed numbers, arrays and collections that carry them; any other class in a message is refused.
    // An array is checked by its element class.
    private static final Pattern MESSAGE_CLASSES = Pattern.compile(
    		"ru\\.belnotra\\.cardsdk\\.game\\.[^.]+|ru\\.belnotra\\.cardsdk\\.client\\.controller\\.Profile|ru\\.belnotra\\.thousandplus\\.android\\.game\\..+"
    		+ "|java\\.lang\\.(Object|Number|Integer|Boolean)|java\\.io\\.Serializable|[ZBCSIJFD]"
    		+ "|java\\.util\\.(ArrayList|HashMap|TreeMap|TreeSet|Vector|Collections\\$SingletonList|Map\\$Entry)");
    
    /**
     * Holds the id of the session most recently made by setupBluetoothService; onActivityResult
     * connects through that session once a host device is picked.
     */
    private int lastSessionId;
    
    private GameScreenController gameScreenController;
    
    private DisplayManager dm;
    
    /**
     * Each holds the DisplayManager id of a shown dialog; 0 means that dialog was never shown,
     * which prepareMPClient and onMessageStateNone check before dismissing.
     */
    private int selectUserModeDialogId = 0;
    private int waitingPlayersDialogId = 0;
    private int pleaseWaitDialogId = 0;

    /**
     * Stays null until startBluetooth reads the default adapter, so showWaitingPlayers and the
     * device connection must only run after it.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    
    /**
     * The slot list and its view are non-null only while the waiting-players dialog is up; the
     * handler callbacks test userItems for null to skip slot updates after the game starts.
     */
    private ArrayList<ListMenuItem> userItems;
    
    private ListView userListView;
    private View progressView;
    
    /**
     * Starts disabled and is enabled by the handler as client sessions connect or drop.
     */
    private Button playButton;
    private GameConfig gameConfig;
    
    /**
     * Reads the display manager and game config once from the game screen controller; the spinner
     * listener later writes the chosen technology into this config object.
     */
    public AndroidMultiPlayerScreenController(GameScreenController gameScreenController)
    {
    	this.gameScreenController = gameScreenController;
    	this.dm = gameScreenController.getController().getDisplayManager();
    	this.gameConfig = gameScreenController.getGameConfig();
    }
    
    /**
     * Shows the host-or-join dialog. If session 0 already has an active BluetoothService, it first
     * asks to disconnect; on yes it stops that service and calls itself again to show the chooser.
     */
    public void showSelectUserMode()
    {
        GameScreen gameScreen = gameScreenController.getGameScreen();
        final Context context = (Context)gameScreen;
        Resources res = context.getResources();

        // Only a service that is set up and not in STATE_NONE counts as active; otherwise the
        // chooser is shown straight away.
        if (isSetupBluetoothService(0) && !isServiceState(0, BluetoothService.STATE_NONE))
        {
            AlertDialogCreator alertDialogCreator = new AlertDialogCreator();
            alertDialogCreator.setMessage(res.getText(R.string.mp_dialog_do_disconnect));
            alertDialogCreator.setPositiveButton(res.getText(R.string.dialog_yes), new Runnable()
            {
                public void run()
                {
                    // The service is stopped before re-entering, so the repeated state check can
                    // reach the chooser branch.
                    stopService(0);
                    showSelectUserMode();
                }
            });
            alertDialogCreator.setNegativeButton(res.getText(R.string.dialog_no), null);
            dm.showDialog(gameScreen, alertDialogCreator);
        }
        else
        {
        	View view = LayoutInflater.from(context).inflate(R.layout.mp_select_user_mode, null);
        	
        	Spinner technologySpinner = (Spinner)view.findViewById(R.id.connectionTechnologySelector);
        	ArrayAdapter<CharSequence> technologyAdapter = ArrayAdapter.createFromResource(context, R.array.mp_connection_technology, android.R.layout.simple_spinner_item);
        	technologyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	technologySpinner.setAdapter(technologyAdapter);
        	// A stored position outside the spinner falls back to the first entry; for example, a
        	// saved value of 5 with two entries selects 0.
        	technologySpinner.setSelection(gameConfig.getConnectionTechnology() >= technologySpinner.getCount() ? 0 : gameConfig.getConnectionTechnology());
        	
        	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener()
        	{
				public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
				{
					// The choice is saved as soon as it is made, so startConnectionService reads
					// it when a row is clicked.
					gameConfig.setConnectionTechnology(position);
				}

				public void onNothingSelected(AdapterView<?> parent) {}
        	};
        	technologySpinner.setOnItemSelectedListener(itemSelectedListener);
        	
            final ListView listView = (ListView)view.findViewById(android.R.id.list);
            ArrayList<ListMenuItem> items = new ArrayList<ListMenuItem>(2);
            // The row ids are the user mode constants, and the click handler passes the clicked
            // row's id to setMpUserMode.
            items.add(new ListMenuItem(MP_CREATE_GAME, res.getText(R.string.mp_create_game), R.drawable.user1_monitor));
            items.add(new ListMenuItem(MP_JOIN, res.getText(R.string.mp_join), R.drawable.user1_new));
            MenuAdapter adapter = new MenuAdapter(context, items, R.layout.list_item_icon_text_horizontal);
            listView.setAdapter(adapter);
            
            final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
            {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id)
                {
                    // The mode has to be set before the service starts, because prepareMpGame
                    // switches on getMpUserMode.
                    setMpUserMode((int)id); 
                    startConnectionService();
                    dm.dismissDialog(gameScreenController.getGameScreen(), selectUserModeDialogId);
                }
            };
            
            listView.setOnItemClickListener(itemClickListener);
            
            AlertDialogCreator alertDialogCreator = new AlertDialogCreator();
            alertDialogCreator.setTitle(res.getText(R.string.menu_multiplayer));
            alertDialogCreator.setTitleIcon(R.drawable.multiplayer);
            alertDialogCreator.setView(view); 
            alertDialogCreator.setCancelable(true);
            selectUserModeDialogId = dm.showDialog(gameScreen, alertDialogCreator);
        }
    }
    
    /**
     * Builds the host's waiting dialog: a row for this device, an open row for each other player,
     * a discoverable button, Play and Cancel. firstSessionNum sets the row ids.
     */
    public void showWaitingPlayers(int firstSessionNum)
    {
    	GameScreen gameScreen = gameScreenController.getGameScreen();
    	final Context context = (Context)gameScreen;
    	Resources res = context.getResources();
    	
    	LayoutInflater mInflater = LayoutInflater.from(context);
    	View view = mInflater.inflate(R.layout.mp_waiting_players_, null);
    	
        Button discoverableCheck = (Button)view.findViewById(R.id.discoverable);
        discoverableCheck.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v) {
		        GameScreen gameScreen = gameScreenController.getGameScreen();
		        Context context = (Context)gameScreen;
		        
	            // The system discoverable prompt is launched only when the adapter is not already
	            // connectable and discoverable.
	            if (mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE)
	            {
	                Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
	                // The discoverable duration extra is in seconds, so this asks for five
	                // minutes.
	                discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
	                context.startActivity(discoverableIntent);
	            }
			}
        });
        
        progressView = view.findViewById(R.id.progressView);
        
        playButton = (Button)view.findViewById(R.id.leftButton);
        playButton.setEnabled(false);
        playButton.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v)
			{
				// Ids are collected first and removed in a second loop, because removing from the
				// map while iterating its values view would throw ConcurrentModificationException.
				ArrayList<Integer> removes = new ArrayList<Integer>();
				
				HashMap<Integer, Session> sessions = getSessions();
				Iterator<Session> iterator = sessions.values().iterator();
				while (iterator.hasNext())
				{
					Session session = iterator.next();
					// drop sessions that are not connected
					if (session.bluetoothService.getState() != 3)
					{
						session.bluetoothService.stopAcceptThread();
						removes.add(session.sessionId);
					}
				}
				
				Iterator<Integer> removeIterator = removes.iterator();
				while (removeIterator.hasNext())
				{
					int id = removeIterator.next();
					sessions.remove(id);
				}
				
				// The game is marked in progress before startGame, so the start path already sees
				// a multiplayer game.
				setMuliplayerGameInProgress(true);
				
				gameScreenController.startGame(GameManager.START_TYPE_NEW);
				// Clearing these makes later connect or error callbacks skip the slot-list code,
				// since the dialog that owns them is being dismissed.
				userItems = null;
				userListView = null;
				dm.dismissDialog(gameScreen, waitingPlayersDialogId);
			}
        });
        
        Button cancelButton = (Button)view.findViewById(R.id.rightButton);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dm.dismissDialog(gameScreenController.getGameScreen(), waitingPlayersDialogId);
                // Closing the dialog also stops session 0's service, ending the host's listening.
                stopService(0);
            }
        });
        
        int sessionNum = firstSessionNum;
        
        userListView = (ListView)view.findViewById(android.R.id.list);
        userListView.setVisibility(View.VISIBLE);
        
        userItems = new ArrayList<ListMenuItem>(4);
        int i = 0;
        
        // This device's row takes id firstSessionNum - 1 and its own address as tag. A non-null
        // tag marks a row as filled, so connection callbacks never assign it.
        ListMenuItem thisItem = new ListMenuItem(sessionNum - 1, new StringBuilder().append(1).append(". ").append(mBluetoothAdapter.getName()).append(" (").append(res.getText(R.string.mp_this_device)).append(")").toString(), R.drawable.user1_new);
        thisItem.setTag(mBluetoothAdapter.getAddress());
        userItems.add(thisItem);
        i++;
        
        int playerSize = gameScreenController.getGameManager().getPlayersSize();
       
        // Open rows get consecutive ids starting at firstSessionNum. With 4 players and
        // firstSessionNum 0, the ids are -1 (this device), then 0, 1 and 2 labelled "2.", "3." and
        // "4.", each with a null tag meaning free.
        while (i < playerSize)
        {
            ListMenuItem item = new ListMenuItem(sessionNum, new StringBuilder().append(i + 1).append(". ").append(res.getText(R.string.mp_slot_open)).toString(), R.drawable.user1_new);
            item.setTag(null);
            userItems.add(item);
            sessionNum++;
            i++;
        }
        
        MenuAdapter adapter = new MenuAdapter(context, userItems, R.layout.list_item_icon_text_horizontal);
        userListView.setAdapter(adapter);
        AlertDialogCreator dialogCreator = new AlertDialogCreator();
        dialogCreator.setView(view);
        // The dialog cannot be cancelled, so it closes only through Play or Cancel, which keeps
        // session cleanup on those paths.
        dialogCreator.setCancelable(false); 
        waitingPlayersDialogId = dm.showDialog(gameScreen, dialogCreator);
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	if (App.i().DEBUG) Log.d(TAG, "onActivityResult " + resultCode + "requestCode = " + requestCode);
        switch (requestCode)
        {
            case REQUEST_CONNECT_DEVICE:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK)
                {
                	// client mode
                	if (getMpUserMode() == MP_JOIN)
                    {
                    	GameScreen gameScreen = gameScreenController.getGameScreen();
                    	Context context = (Context)gameScreen;
                    	Resources res = context.getResources();
                		
                		// In join mode a progress dialog covers the connection attempt; its cancel
                		// action stops session 0's service, and prepareMPClient or a failure
                		// callback dismisses it.
                		pleaseWaitDialogId = dm.showProgressDialog(gameScreen, res.getText(R.string.dialog_please_wait), res.getString(R.string.dialog_cancel), new Runnable()
                    		{
								public void run() {
									stopService(0);
								}
                    		});
                    }
                	
                    // Get the device MAC address
                    String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // Get the BLuetoothDevice object
                    try
                    {
	                    
	    	            // getRemoteDevice throws IllegalArgumentException for a malformed address,
	    	            // which is caught and logged below instead of crashing the activity.
	    	            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
	                    // Attempt to connect to the device
	                    Session session = getSessions().get(lastSessionId);
	                    // The target is the session made by prepareMpGame in join mode, found
	                    // through lastSessionId.
	                    if (session != null)
	                    	session.bluetoothService.connect(device);
                    } catch (IllegalArgumentException e)
                    {
                    	Log.e(TAG, "REQUEST_CONNECT_DEVICE error", e);
                    }
                }
                break;
            // On success the setup continues in prepareMpGame, the step startBluetooth postponed;
            // on refusal only a toast is shown and no session is made.
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK)
                {
                    // Bluetooth is now enabled, so set up the game
                    prepareMpGame();
                }
                else
                {
                    // User did not enable Bluetooth or an error occured
                    gameScreenController.showToast(R.string.bluetooth_not_enabled_leaving);
                }
        }
    }
    
	/**
	 * Stops session 0's service and empties the session map, so nothing survives the activity.
	 */
	@Override
	public void onDestroyActivity()
	{
        stopService(0);
        getSessions().clear();
	}
	
    /**
     * Called when the client side is ready; it closes the please-wait dialog if one was shown.
     */
    @Override
    public void prepareMPClient()
    {
    	if (pleaseWaitDialogId != 0)
    		dm.dismissDialog(gameScreenController.getGameScreen(), pleaseWaitDialogId);
	}
    
    /**
     * Dispatches on the stored technology; a value matching neither constant starts nothing.
     */
    public void startConnectionService()
    {
    	if (App.i().DEBUG) Log.d(TAG, "startConnectionService");
    	
    	switch (gameConfig.getConnectionTechnology())
    	{
    	case MULTIPLAYER_BY_BLUETOOTH_ID:
    		startBluetooth();
    		break;
    	case MULTIPLAYER_BY_INTERNET_ID:
    		startInternet();
    		break;
    	}
    }
    
    // The Handler that gets information back from the BluetoothService
    private final class BtHandler extends Handler
    {
    	/**
    	 * The id of the session this handler serves, fixed when setupBluetoothService creates it;
    	 * the session is looked up by this id on each message.
    	 */
    	int sessionId = 0;
    	
    	public BtHandler(int sessionId)
    	{
    		this.sessionId = sessionId;
    	}
    	
        /**
         * Routes BluetoothService events for one session: state changes to the connect or none
         * handlers, read buffers to MessageReadTask, device name to the session fields with a
         * toast, and errors to onMessageConnectionError.
         */
        @Override
        public void handleMessage(Message msg)
        {
        	if (App.i().DEBUG) Log.d(TAG, "handleMessage " + msg.toString());
        	GameScreen gameScreen = gameScreenController.getGameScreen();
        	Context context = (Context)gameScreen;
        	Resources res = context.getResources();

        	Session session = getSessions().get(sessionId);

            switch (msg.what)
            {
            case BluetoothService.MESSAGE_STATE_CHANGE:
            	if (App.i().DEBUG) Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
            	switch (msg.arg1)
                {
            	case BluetoothService.STATE_CONNECTED:
            		onMessageStateConnected();
            		break;
                // Listening and idle are treated alike, so falling back to listening also counts
                // as a failed link here.
                case BluetoothService.STATE_LISTEN:
                case BluetoothService.STATE_NONE:
                	onMessageStateNone();
                	break;
                }
                break;
            case BluetoothService.MESSAGE_READ:
            	
                byte[] readBuf = (byte[])msg.obj;
                
            	if (App.i().DEBUG) Log.d(TAG, "MESSAGE_READ len=" + msg.arg1);
                
	            // run() is called directly rather than on a new thread, so decoding and any method
	            // invocation happen on the thread that delivers this handler's messages.
	            new MessageReadTask(sessionId, readBuf).run();
                break;
            case BluetoothService.MESSAGE_DEVICE_NAME:
	            // save the connected device's name
            	session.mConnectedDeviceName = msg.getData().getString("device_name");
            	session.mConnectedDeviceAddres = msg.getData().getString("device_address");
                // The toast joins the connection text and the peer's name with a single space.
                StringBuilder text = new StringBuilder(res.getText(R.string.mp_connection_to));
                text.append(" ").append(session.mConnectedDeviceName);
                Toast.makeText(context, text.toString(), Toast.LENGTH_SHORT).show();
                break;
            case BluetoothService.MESSAGE_CONNECTION_ERROR:
            	onMessageConnectionError(msg);
            	break;
            }
        }
        
        /**
         * Only a joining client reacts to a dropped or failed link: it closes the please-wait
         * dialog and shows a connection failed alert. A host ignores these states.
         */
        private void onMessageStateNone()
		{
        	// client mode
        	if (getMpUserMode() == MP_JOIN)
        	{
        		if (pleaseWaitDialogId != 0)
    				dm.dismissDialog(gameScreenController.getGameScreen(), pleaseWaitDialogId);
        		GameScreen gameScreen = gameScreenController.getGameScreen();
        		Context context = (Context)gameScreen;
        		Resources res = context.getResources();
        		
            	AlertDialogCreator creator = new AlertDialogCreator();
        		creator.setMessage(res.getText(R.string.mp_connection_failed));
        		creator.setCancelable(true);
        		creator.setPositiveButton(res.getText(R.string.dialog_ok), null);
        		dm.showDialog(gameScreen, creator);
        	}
		}

		/**
		 * Tells the user and the game controller about a failed or lost link. On the host's
		 * waiting list it reopens the peer's slot and starts a new listener if more players are
		 * still needed.
		 */
		private void onMessageConnectionError(Message msg)
		{
			Session session = getSessions().get(sessionId);
	    	GameScreen gameScreen = gameScreenController.getGameScreen();
	    	Context context = (Context)gameScreen;
	    	Resources res = context.getResources();
	    	
	    	StringBuilder message = new StringBuilder();
	        // arg1 0 means the connect attempt failed and 1 means an established link was lost;
	        // any other value leaves only the device name in the toast.
	        switch (msg.arg1)
	        {
	        case 0:
	        	message.append(res.getText(R.string.mp_connection_failed));
	        	break;
	        case 1:
	        	message.append(res.getText(R.string.mp_connection_lost));
	        	break;
	        }
	        if (session != null && session.mConnectedDeviceName != null)
	        	message.append(" ").append(session.mConnectedDeviceName);
	        Toast.makeText(context, message.toString(), Toast.LENGTH_SHORT).show();
	        
	        gameScreenController.connectionError(session);

	        if (userItems != null && session != null)
	        {
	            for (ListMenuItem item : userItems)
	            {
	            	String userAddres = (String)item.getTag();
	            	// Rows are matched to the session by the peer address stored as the row tag
	            	// when it connected.
	            	if (userAddres != null && userAddres.equals(session.mConnectedDeviceAddres))
	            	{
	            		item.setTag(null);
	            		getSessions().remove(session.sessionId);
	            		// Row labels are rebuilt as id + 2, matching showWaitingPlayers; row id 0
	            		// shows "2." again.
	            		item.setDisplayName(new StringBuilder().append(item.getItemId() + 2).append(". ").append(res.getText(R.string.mp_slot_open)).toString());
	            		// Play stays enabled only while more than one session remains after this
	            		// removal.
	            		playButton.setEnabled(getSessions().size() > 1);
	            		
	            		userListView.invalidateViews();
	                    
		                // A new listener takes the freed row's id as its number. With 4 players
		                // and 2 sessions left, 4 > 3, so one is started.
		                if (gameScreenController.getGameManager().getPlayersSize() > getSessions().size() + 1)
		                {
		                    Session sessionNew = setupBluetoothService(item.getItemId());
		                    sessionNew.bluetoothService.start();
		                }
	                    break;
	            	}
	            }
	        }
	        // The session is dropped even when no row matched or the waiting list is gone, so a
	        // dead link never stays in the map.
	        if (session != null)
	        	getSessions().remove(session.sessionId);
		}

		/**
		 * Fills the first free slot row with the newly connected peer and, while players are still
		 * missing, opens a listening session for the next row.
		 */
		private void onMessageStateConnected()
		{
			if (userItems != null)
			{
				Session session = getSessions().get(sessionId);
	            int nextSessionNum = -1;
	            for (ListMenuItem item : userItems)
	            {
	            	// A null tag marks a free row; the first one found gets the peer's name and
	            	// address.
	            	if (item.getTag() == null)
	            	{
	            		item.setDisplayName(new StringBuilder().append(item.getItemId() + 2).append(". ").append(session.mConnectedDeviceName).toString());
	            		item.setTag(session.mConnectedDeviceAddres);
	            		// The next session number is the filled row's id + 1; it stays -1 if no
	            		// free row exists, and then no listener is started.
	            		nextSessionNum = item.getItemId() + 1;
	            		break;
	            	}
	            }
	            userListView.invalidateViews();
	            
	            // Any connected session is enough to enable Play while the dialog is open.
	            playButton.setEnabled(getSessions().size() > 0);
	            
	            // With 4 players: after the first client connects in row 0 there is 1 session, 4 >
	            // 2, so session 1 starts. Row 1 then gives 2 sessions, 4 > 3, so session 2 starts.
	            // Row 2 gives 3 sessions, 4 > 4 fails, so listening stops.
	            if (gameScreenController.getGameManager().getPlayersSize() > getSessions().size() + 1 && nextSessionNum > 0)
	            {
	            	session = setupBluetoothService(nextSessionNum);
	                session.bluetoothService.start();
	            }
			}
		} 
    }
    
    /**
     * Decodes one received buffer for a session. It either runs the remote method call it carries,
     * replying if asked, or stores it as a response for a waiting caller. Any error fails the
     * whole session.
     */
    private class MessageReadTask implements Runnable
    {
        int sessionId;
        byte[] readBuf;
        
        public MessageReadTask(int sessionId, byte[] readBuf)
		{
        	this.sessionId = sessionId;
        	this.readBuf = readBuf;
		}
    
		public void run()
		{
			try
			{
	        	ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(readBuf))
	        	{
	        		@Override
	        		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
	        		{
	        			// Array names are reduced to their element name before matching.
	        			// "[[Ljava.lang.Integer;" becomes "java.lang.Integer", and "[I" becomes
	        			// "I", which the primitive letters accept.
	        			if (!MESSAGE_CLASSES.matcher(desc.getName().replaceAll("^\\[+L?|;$", "")).matches())
	        				throw new InvalidClassException(desc.getName(), "not sent by the games");
	        			return super.resolveClass(desc);
	        		}
	        	};
				// Each message starts with an op byte and a call id; requests then carry a method
				// id followed by the arguments, which methodInvocation reads from the same stream.
				byte op = ois.readByte();
				int id = ois.readInt();
				
				// 0: request expecting a reply, 1: request without reply, otherwise a response
				if (op == RMI_AND_WAIT || op == RMI)
				{
					int mId = ois.readInt();
					Object result = gameScreenController.methodInvocation(sessionId, mId, ois);
    	            if (op == RMI_AND_WAIT)
    	            {
		                ByteArrayOutputStream baos = new ByteArrayOutputStream();
		                ObjectOutputStream oos = new ObjectOutputStream(baos);
		                // The reply uses the same layout in order (response op, the caller's id,
		                // the result object), so the peer can match it to its pending request.
		                oos.writeByte(RMI_RESPONSE);
		                oos.writeInt(id);
		                oos.writeObject(result);
		                // ObjectOutputStream buffers its data, so it is flushed before the byte
		                // array is taken; otherwise the reply could be cut short.
		                oos.flush();
		                write(sessionId, baos.toByteArray());
		                oos.close();
    	            }
	            }
				else if (id != 0)
				{
					// Responses are stored under their call id in the sending session; responses
					// with id 0 are ignored.
					Session session = getSessions().get(sessionId);
					session.responses.put(id, ois.readObject());
					
					// notifyAll on this controller wakes every thread waiting on its monitor, so a
					// caller blocked on a reply can check the responses map again.
					synchronized (AndroidMultiPlayerScreenController.this)
					{
						AndroidMultiPlayerScreenController.this.notifyAll();
					}
				}
		        ois.close();
			} catch (Throwable e)
			{
				// Any decode, filter or invocation error hands the session to sessionFailed.
				Log.e(TAG, "MESSAGE_READ error", e);
				AndroidMultiPlayerScreenController.this.sessionFailed(sessionId);
			}
		}
    }
    
    /**
     * Continues setup once Bluetooth is on. A host makes session 0, starts it listening and shows
     * the waiting list. A client makes session 0 unstarted and opens the device picker, whose
     * result connects it.
     */
    private void prepareMpGame()
    {
    	if (App.i().DEBUG) Log.d(TAG, "prepareMpGame");
    	switch (getMpUserMode())
        {
	        case MP_CREATE_GAME: // server
	            Session session = setupBluetoothService(0);
	            session.bluetoothService.start();
	            showWaitingPlayers(0);
	            break;
	        case MP_JOIN: // client
	        	setupBluetoothService(0);
	        	GameScreen gameScreen = gameScreenController.getGameScreen();
	            Intent serverIntent = new Intent((Context)gameScreen, DeviceListActivity.class);
	            gameScreen.startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
	            break;
        }
    }
    
    /**
     * Creates a session with its own BluetoothService and handler, registers it in the session map
     * under its id, and records it as the latest session. The service is not started here, so
     * callers start it for listening or connect it themselves.
     */
    @Override
    public Session setupBluetoothService(int num)
    {
        if (App.i().DEBUG) Log.d(TAG, "setupBluetoothService()");

        Session session = new Session();
        // The handler captures the session id before the session is put into the map, so every
        // message from this service looks up the same entry.
        session.bluetoothService = new BluetoothService((Context)gameScreenController.getGameScreen(), new BtHandler(session.sessionId));
        getSessions().put(session.sessionId, session);
        // The client path relies on this, because the device picker result connects through
        // lastSessionId.
        lastSessionId = session.sessionId;
        session.num = num;
        return session;
    }
    
    /**
     * Gets the device's Bluetooth adapter; if Bluetooth is off, it asks to enable it and continues
     * in onActivityResult, otherwise it goes straight to prepareMpGame.
     */
    private void startBluetooth()
    {
        GameScreen gameScreen = gameScreenController.getGameScreen();

        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
        	// A device without Bluetooth gets only a toast; the adapter field stays null and no
        	// session is made.
        	gameScreenController.showToast(R.string.bluetooth_is_not_available);
            return;
        }
        
    	// If BT is not on, request that it be enabled.
        // prepareMpGame() will then be called during onActivityResult
        if (!mBluetoothAdapter.isEnabled())
        {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            gameScreen.startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }
        // Otherwise, set up the game
        else
        {
            prepareMpGame();
        }
    }
    
    private void startInternet()
    {
    }
}
