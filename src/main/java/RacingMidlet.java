/*
 * Runs the game as a MIDlet. It loads shared digit images, restores level and score from the
 * "Zoomba" record store, and switches the display between a menu canvas and two race canvases,
 * each of which receives this object. It also offers looped WAV music, vibration, persistence and
 * image-strip number drawing. The sound and vibration bytes, where 1 means on, gate playSound,
 * stopSound and vibrate and are copied into each new menu canvas as booleans. getData runs in the
 * constructor before the first menu canvas is built, and startApp shows that menu only after
 * AppGuard.check returns 0.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class RacingMidlet extends MIDlet {

    private Display display;
    
    private RacingCanvas3 lateRaceCanvas;
    
    private RacingCanvas earlyRaceCanvas;
  
    private RacingCanvas2 menuCanvas;
    
    private RecordStore scoreStore;
    private RecordStore levelStore;
    
    /**
     * 1 means on; any other value makes playSound, stopSound and vibrate do nothing and shows as
     * false on the menu canvas.
     */
    public byte sound = 1;
    public byte vibration = 1;
    
    public InputStream musicStream;
    public int no_record;
    public Player musicPlayer;
    
    /**
     * Loaded from record 1 by getData, or set to 1 when the store does not hold exactly two
     * records; saved by setLevel.
     */
    int level;
    
    /**
     * Loaded from record 2 by getData, 0 by default, and written back by setScore.
     */
    int score;
    
    private Image timeNumberImage;
    private Image digitImage;
    private Image scoreNumberImage;
    
    /**
     * A character's index here is its cell number in timeNumberImage, whose cells drawNumber steps
     * through 12 pixels at a time.
     */
    private String timeChars = "0123456789:";
    private String scoreChars = "0123456789:%";
	 
    /**
     * Visible width of each scoreChars glyph in digitImage, index for index; the cells in that
     * image sit 14 pixels apart.
     */
    private byte[] digitWidths = new byte[] { 9, 6, 9, 9, 10, 9, 9, 9, 9, 9, 4, 14 };
    private byte[] scoreWidths = new byte[]{ 11, 8, 11, 10, 12, 11, 12, 11, 11, 11, 5 }; 
	
    Image menuBgImage;
    
    Image gameNameImage;
    
    /**
     * Set on the first startApp, so a later call (MIDP calls startApp again on resume) neither
     * reruns AppGuard.check nor resets the screen.
     */
    private boolean started = false;
   
	
	   
	public RacingMidlet()
	{
		
	    this.display = Display.getDisplay(this);
	        
		
		// The images load in order inside one try, so a failure leaves that image and every later
		// one null; the error is only printed.
		try
		{
                 
               this.menuBgImage = Image.createImage("/res/menuBg.png");
			  this.timeNumberImage = Image.createImage("/res/timenumber.png");
		    this.digitImage = Image.createImage("/res/number0.png");
			this.scoreNumberImage = Image.createImage("/res/scoreNumber.png");
                
                this.gameNameImage = Image.createImage("/res/gameName.png");
                 
                 
		 }catch(Exception e)
		 {
			e.printStackTrace();
		 }
		
              
         this.getData();     
         this.menuCanvas = new RacingCanvas2(this);
          
         this.menuCanvas.soundOn = this.sound == 1;
         this.menuCanvas.vibrationOn = this.vibration == 1;
         
          
	     
        
	}
	
     public void startApp() {
        if (!started) {
            byte ret = 0;
             started = true;
            try {
                // A nonzero result ends the MIDlet. A thrown error is printed and leaves ret at 0,
                // so the menu is still shown.
                ret = AppGuard.check(this);
                if (ret != 0) {
                    destroyApp(true);
                    notifyDestroyed();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            if (ret == 0) {
                this.display.setCurrent(menuCanvas);
            }
        }
    }

    public void showMenu()
	{
		// Both race canvases are dropped, and a fresh menu canvas replaces the old one with
		// screenState 1 and the current sound and vibration flags.
		if(earlyRaceCanvas != null){
			
			   
              earlyRaceCanvas = null;   
		 }
		if(lateRaceCanvas != null){
			
			      
               lateRaceCanvas = null;   
		 }
		    this.menuCanvas = new RacingCanvas2(this);
             this.menuCanvas.screenState = 1;
              this.menuCanvas.soundOn = this.sound == 1;
               this.menuCanvas.vibrationOn = this.vibration == 1;
               display.setCurrent(this.menuCanvas);
		
	}
	public void restartGame()
	{
		if(earlyRaceCanvas != null){
			
			  
              earlyRaceCanvas = null;   
		 }
		if(lateRaceCanvas != null){
			       
             lateRaceCanvas = null;   
		 }
		
		 // Same as showMenu, but it also disables continue and sets menuIndex, subState and timer
		 // to 1.
		 this.menuCanvas = new RacingCanvas2(this);
              this.menuCanvas.screenState = 1;
		 this.menuCanvas.continueEnabled  = false;
		 this.menuCanvas.menuIndex = 1;
		 
                     this.menuCanvas.subState = 1;
                     this.menuCanvas.timer = this.menuCanvas.subState;
                     
                     this.menuCanvas.soundOn = this.sound == 1;
                     this.menuCanvas.vibrationOn = this.vibration == 1;
               
		  
		   display.setCurrent(this.menuCanvas);
		
		
	}
	
	
	public void pauseApp() {}

	

	public void showCanvas()
	{
                  // The references are dropped without closing the player, so the next playSound
                  // builds a new stream and player.
                  this.musicPlayer = null;
                 this.musicStream = null;
		System.out.println("00000000000000000000000000000");
		 this.earlyRaceCanvas = new RacingCanvas(this);
		 display.setCurrent(earlyRaceCanvas);
	}
       public void showCanvas2()
	{
		
		 this.lateRaceCanvas = new RacingCanvas3(this);
		 display.setCurrent(this.lateRaceCanvas);
	}
	 
  public final void playSound()
  {
      // The WAV resource and player are created only when first needed. A loop count of -1 repeats
      // without end, and start is skipped while already STARTED so repeated calls do not restart
      // the track. Any failure is swallowed and leaves the music off.
      if(this.sound == 1){
		  try
		  {
		   
		    if(musicPlayer == null )
		    {
                        if(this.musicStream == null)
                            this.musicStream = this.getClass().getResourceAsStream("/res/Home.wav");

                            musicPlayer = Manager.createPlayer(this.musicStream,"audio/x-wav");
		             musicPlayer.setLoopCount(-1);
                    }
		  
		    if(musicPlayer!= null)
		    {
		       if(musicPlayer.getState() != Player.STARTED)
		         musicPlayer.start();
		      
		    }
		   
		}catch(Exception e){}
      
      }
	    
  }
  public void stopSound()
  {
   // With sound off this does nothing; otherwise a started player is stopped but kept, so
   // playSound can start it again.
   if(this.sound == 1){
	  try
	  {
	   
	     if(musicPlayer!= null)
	    {
	       if(musicPlayer.getState() ==  Player.STARTED )
		         musicPlayer.stop();
	    }
		  
	   }catch(Exception e){}
   
    }
  }   
  public void closePlayer()
  {
	try
	{
	     if(this.musicPlayer != null)
	     {
	     	if(this.musicPlayer.getState() != Player.STARTED)
	     	  this.musicPlayer.stop();
	     	
	     	// The references are cleared afterwards so playSound creates a fresh stream and player.
	     	if(this.musicPlayer.getState()  != Player.CLOSED  )
	     	  this.musicPlayer.close();
	     	this.musicPlayer = null;  
	     	this.musicStream = null;
	     }        
	 }catch(Exception e){}
   }   
      
   public void vibrate(){
       
        if(this.vibration == 1){
        
          try
          {
              // Probing the class first turns its absence into a ClassNotFoundException, which
              // falls back to a 300 ms Display.vibrate. startVibra asks for frequency 100 for 1000
              // ms.
              Class.forName( "com.nokia.mid.ui.DeviceControl" );
               DeviceControl.startVibra(100, 1000);
          }catch(Exception e){
              this.display.vibrate(300);
          }
        }
   }
	    
	public void destroyApp(boolean unconditional) {
         
            
          
	}
	
	public void exit()
	{
              
              // ExitThread is started first; then both race canvases and their gameThread
              // references are dropped.
              new ExitThread(this).start();
               if(earlyRaceCanvas != null){
            
                if(earlyRaceCanvas.gameThread != null)
		 earlyRaceCanvas.gameThread = null;
                 
                earlyRaceCanvas = null;
           }
           
           if(lateRaceCanvas != null){
           
             if(lateRaceCanvas.gameThread != null)
		 lateRaceCanvas.gameThread = null;
              lateRaceCanvas = null;
           }
		
		
           
	}
	
	public void drawNumber(String msgText,Graphics g,int x,int y,int mode)
	{		
			
		int clipX = g.getClipX();
	    int clipY = g.getClipY();
	    int clipWidth = g.getClipWidth();
	    int clipHeight = g.getClipHeight();
			  
	    // Only mode 0 draws; any other mode just restores the saved clip at the end.
	    if(mode  == 0){
	    	
	    	for(byte i = 0; i < msgText.length(); i++){
	    		int CharNum;
	    		
	     		
	    		// Each glyph is shown by clipping to a 12x20 cell at x and drawing the whole strip
	    		// shifted left by index*12. For '3' the strip sits at x-36, so its pixels 36 to 47
	    		// appear. Characters outside timeChars are skipped without moving x.
	    		if((CharNum = this.timeChars.indexOf(msgText.charAt(i)))>= 0 ){
	    			
	     			g.setClip( x, y, 12, 20);
	     			g.drawImage( this.timeNumberImage, x - (CharNum*12), y,Graphics.LEFT | Graphics.TOP);
	     			x = x + 12;
	                  		           
	    		}
	    	}
	    
	    }
	    
	    g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
        public void drawNumber0(String msgText,Graphics g,int x,int y,int mode)
	{		
			
		int clipX = g.getClipX();
	    int clipY = g.getClipY();
	    int clipWidth = g.getClipWidth();
	    int clipHeight = g.getClipHeight();
			  
	    if(mode  == 0){
	    	
	    	for(byte i = 0; i < msgText.length(); i++){
	    		int CharNum;
	    		
	     		
	    		if((CharNum = this.scoreChars.indexOf(msgText.charAt(i)))>= 0 ){
	    			
	     			// The same strip technique with variable widths: for '1' (index 1, width 6)
	     			// the clip is 6x13 at x, the strip is drawn at x-14, and x then moves 7,
	     			// leaving one pixel of spacing.
	     			g.setClip( x, y, this.digitWidths[CharNum], 13);
	     			g.drawImage( this.digitImage, x - (CharNum*14), y,Graphics.LEFT | Graphics.TOP);
	                        x = x + this.digitWidths[CharNum] + 1;
	                  		           
	    		}
	    	}
	    
	    }
	    
	    g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
        public void drawNumber1(String msgText,Graphics g,int x,int y,int mode){
            
            int clipX = g.getClipX();
	    int clipY = g.getClipY();
	    int clipWidth = g.getClipWidth();
	    int clipHeight = g.getClipHeight();
		
            
           // Mode 0 lays glyphs left to right from x, and mode 1 centres the text on x; any other
           // mode draws nothing.
           if(mode == 0){  
                
                for(byte i = 0; i < msgText.length(); i++){
	    		int CharNum;
	    		
	     		
	    		if((CharNum = this.scoreChars.indexOf(msgText.charAt(i)))>= 0 ){
	    			
	     			// Cells in scoreNumberImage sit 12 pixels apart and are 17 high; x advances by
	     			// the glyph's own width, with no gap.
	     			g.setClip( x, y, this.scoreWidths[CharNum], 17);
	     			g.drawImage( this.scoreNumberImage, x - (CharNum*12), y,Graphics.LEFT | Graphics.TOP);
	                        x = x + this.scoreWidths[CharNum];
	                  		           
	    		}
	    	}
              
            }else if(mode == 1){
                
                   // Centring assumes 12 pixels per character whatever the real widths: "250"
                   // gives 3*12=36, halved to 18, so drawing begins at x-18.
                   int x0 = x - (msgText.length() * 12 >> 1);
                 
                 for(byte i = 0; i < msgText.length(); i++){
	    		int CharNum;
	    		
	     		
	    		if((CharNum = this.scoreChars.indexOf(msgText.charAt(i)))>= 0 ){
	    			
	     			g.setClip( x0, y, this.scoreWidths[CharNum], 17);
	     			g.drawImage( this.scoreNumberImage, x0 - (CharNum*12), y,Graphics.LEFT | Graphics.TOP);
	                        x0 = x0 + this.scoreWidths[CharNum];
	                  		           
	    		}
	    	}
                  
            }  
	    g.setClip(clipX, clipY, clipWidth, clipHeight);
            
        }
        /**
         * Stores the score as a 4-byte big-endian int over record 2 of the "Zoomba" store,
         * creating the store if absent. If setRecord throws, for example when record 2 does not
         * exist, the catch only closes the store.
         */
        public void setScore() {
         try {
             this.scoreStore = RecordStore.openRecordStore("Zoomba",true);
          		
             scoreStore.getNumRecords();
             
         
                ByteArrayOutputStream bas = new ByteArrayOutputStream(60);

                DataOutputStream dos = new DataOutputStream(bas);
                dos.writeInt(this.score);
               
                byte bt[] = bas.toByteArray();
                dos.flush();
                dos.close();
                bas.close();

                scoreStore.setRecord(2, bt, 0, bt.length);
                scoreStore.closeRecordStore();
                     
              
         }
         catch (Exception e) {
                try { scoreStore.closeRecordStore(); } catch (Exception e2) {}
         }
    }
       /**
        * Saves the level in record 1. A store with no records gets record 1 and an empty record 2
        * (IDs start at 1); otherwise record 1 is overwritten and record 2 is emptied, so the score
        * slot holds no data until setScore writes it again.
        */
       public void setLevel() {
         try {
             this.levelStore = RecordStore.openRecordStore("Zoomba",true);
             
                ByteArrayOutputStream bas = new ByteArrayOutputStream(60);

                DataOutputStream dos = new DataOutputStream(bas);
                dos.writeInt(this.level);
               
                byte bt[] = bas.toByteArray();
                dos.flush();
                dos.close();
                bas.close();
              if(levelStore.getNumRecords() == 0){
                   levelStore.addRecord(bt, 0, bt.length);
                   levelStore.addRecord(null,0,0);
               }
               else{
                   levelStore.setRecord(1, bt, 0, bt.length);
                   levelStore.setRecord(2, null, 0, 0);
                 }  
              levelStore.closeRecordStore();
         }
         catch (Exception e) {
               try { levelStore.closeRecordStore(); } catch (Exception e2) {}
         }
    }
        /**
         * Reads level and score back only when the store holds exactly two records, the layout
         * setLevel creates; any other count sets level 1 and score 0. On an exception, the fields
         * keep whatever was read before it and the store is closed.
         */
        public void getData(){
            
          try
		{
                   
                       this.scoreStore = RecordStore.openRecordStore("Zoomba",true);
		    
			if(scoreStore.getNumRecords() == 2){

                             
                                // Each record is decoded with readInt, matching the 4-byte
                                // writeInt in setLevel and setScore.
                                byte []  fileData = scoreStore.getRecord(1);
                                 DataInputStream dis1 = new DataInputStream(new ByteArrayInputStream(fileData,0,fileData.length));
                                 this.level=dis1.readInt();
                                 
                                byte []  scoreData = scoreStore.getRecord(2);
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(scoreData,0,scoreData.length));
                                this.score=dis.readInt();
                                
                                 dis.close();
                              
                               this.scoreStore.closeRecordStore();
                               
				}
			else {	
                                
                                        
                                         this.level=1;
					 this.score=0;
					 this.scoreStore.closeRecordStore();
			}
			
                 
		 }catch(Exception e){
		     try { this.scoreStore.closeRecordStore(); } catch(Exception e2){}
		 }
           
        }
}
