/*
 * Shows a rendered lighting view of the document in its own window and lets the user edit the
 * camera, scene and model settings held in the view's studio object. The constructor builds both
 * cards of a CardLayout, registers the frame with its document, and restores the window bounds
 * from the document's model dictionary or centers it over the document frame. A click near the top
 * right of the rendering card switches to the options card. There, every text field, check box and
 * color panel writes straight into a `lxglView.studio` field. The Done button switches back,
 * copies the studio settings into the dictionary, re-renders and marks the document as changed.
 * Distances pass through the document world's ruler formatting and scale factor in both
 * directions, while angles and exposure are plain floats.
 */
package lxgl;

import CJT.GlobalResource;
import CJT.StdMainFrame;

import ALVIDOR.XMLObject;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import jlx.JLXFrame;
import jlx.LXColorChangeListener;
import jlx.LXColorPanel;
import jlx.LXDocument;

/**
 * Acts as the mouse listener for the rendering view, which opens the options card. It is also the
 * color listener for the three LXColorPanels, so their callbacks arrive in ColorChanged and are
 * told apart by panel identity.
 */
public class LXGLModelFrame extends JFrame implements MouseListener,LXColorChangeListener {
    
	private static final long serialVersionUID = 1L;
	/**
	 * Document this frame belongs to. It supplies the view-settings dictionary, the world used for
	 * distance conversion, and the frame used for saving images and marking the document changed.
	 */
	LXDocument owner;
	/**
	 * Rendering component. Its `studio` object is the single shared store that every option
	 * control reads when it is built and writes when it is edited.
	 */
	LXGLImageView lxglView;
    /**
     * Holds the two cards under the names "rendering" and "options". mouseClicked and the Done
     * handler switch cards by these exact strings, so renaming one card means changing every call.
     */
    JPanel cards;
    JPanel options;
    /**
     * Data source handed in through setStudioProvider. updateLights and the Refresh button both
     * pass it to the view, so it stays null until that setter has run.
     */
    LXGLStudioDataProvider producer;
    /**
     * Created only in the constructor's owner branch. close() stops it when the window closes.
     */
    LXGLLightsUpdater _modelUpdater;
    JButton jbDone;
    JComboBox<String> jcbModelSelect;
    JCheckBox jcbShowModel;
    JTextField    jtfModelX;
    JTextField jtfModelY;
    JTextField jtfModelZ;
    JTextField jtfModelR;
    JTextField jtfStageR;
    LXColorPanel lxcpModelColor;
    JCheckBox jcbShowDocObjects;
    JButton jbRefresh;
    JCheckBox jcbShowFloor;
    JTextField jtfStageW;
    JTextField jtfStageDS;
    JCheckBox jcbShowCyc;
    JTextField jtfStageUS;
    JTextField jtfStageHt;
    LXColorPanel lxcpFloorColor;
    LXColorPanel lxcpCycColor;
    JTextField jtfCameraX;
    JTextField jtfCameraY;
    JTextField jtfCameraZ;
    JTextField jtfLookAtX;
    JTextField jtfLookAtY;
    JTextField jtfLookAtZ;
    JTextField jtfCameraA;
    JTextField jtfCameraF;
    JCheckBox jcbLimitExp;

    
	/**
	 * The order matters here. initInterface sets a 520x520 default size, and the saved-bounds
	 * restore or the centering step then overrides the location, and possibly the size,
	 * afterwards.
	 */
	public LXGLModelFrame(LXDocument doc)
	{
		this.owner = doc;
		this.initInterface();
		if (this.owner != null) {
			// Registers this window with the document. close() later clears the registration by
			// passing null.
			owner.setModelFrame(this);
			if (!this.initWindowWithDictionary(doc.frame(), owner.viewSettings().modelDictionary())) {
				// center over the document frame
				Dimension dc = owner.frame().getSize();
				Point pc = owner.frame().getLocation();
				Dimension d = this.getSize();
				// Centering example: with a document frame at (100,100) of size 800x600 and this
				// frame at 520x520, x = 100 + 400 - 260 = 240 and y = 100 + 300 - 260 = 140.
				int x = pc.x + dc.width/2 - d.width/2;
				int y = pc.y + dc.height/2 - d.height/2;
				this.setLocation(new Point(x,y));
			}
			// The updater is created after the window is placed and is tied to the same document.
			// Its only shown use is being stopped in close().
			_modelUpdater = new LXGLLightsUpdater(owner);
			this.setTitle("Rendering");
		}
	}
	
	/**
	 * Builds the window contents: a rendering card and an options card in one CardLayout, a close
	 * hook, and a popup menu on the view. The options controls copy their starting values from the
	 * studio, so the studio must be loaded first.
	 */
	public void initInterface()
	{
		// setup main interface
		this.setSize(520,520);
		this.setOpacity(1f);
		cards = new JPanel(new CardLayout());
		this.getContentPane().add(cards);
	
		// setup rendering side
		lxglView = new LXGLImageView(500,500);
		// Loads the studio properties from the document's model dictionary. This must happen
		// before initOptions, because every control is pre-filled from these studio fields.
		lxglView.studio.setupPropertiesWithDictionary(owner.viewSettings().modelDictionary());
		// Clicks on the rendered image arrive in mouseClicked, which decides whether to open the
		// options card.
		lxglView.addMouseListener(this);
		cards.add(lxglView,"rendering");
		
		// setup options pane
		cards.add(this.initOptions(),"options");
	
		// setup window details
		this.addWindowListener(new WindowAdapter() {
		    public void windowClosing(WindowEvent e) {
		    	LXGLModelFrame.this.close();
		    }
		});
		// Called last because it attaches the menu to lxglView, which must already exist.
		this.initPopupMenu();
	}
	
	/**
	 * Gives the rendering view a popup menu with one item. That item exports the current rendered
	 * image through saveImageFromLXGLView.
	 */
	public void initPopupMenu()
	{
		JPopupMenu popupMenu = new JPopupMenu();
		JMenuItem jmiSaveImage = new JMenuItem(GlobalResource.getResource("exportImageFileItem"));
		jmiSaveImage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				saveImageFromLXGLView();
  			 	}
			});

		popupMenu.add(jmiSaveImage);
		lxglView.setComponentPopupMenu(popupMenu);
    }

	/**
	 * Tear-down sequence. The settings are written first, while getLocation and getSize still
	 * describe the open window. Then the document forgets this frame, the updater stops, and
	 * finally the view is told the frame is closing.
	 */
	public void close()
	{
		// copy rendering settings back to dictionary
		lxglView.studio.synchronizeDictionary(owner.viewSettings().modelDictionary(), this.getLocation(), this.getSize());
		// tell parent there's no frame
		owner.setModelFrame(null);
		// stop model automatic updating
		_modelUpdater.stopUpdating();
		// stop view
		lxglView.frameWillClose();
	}

	/**
	 * Stores the data source for later use by updateLights and the Refresh button, then has the
	 * view build its studio from it.
	 */
	public void setStudioProvider(LXGLStudioDataProvider dataSource){
		// set producer and indicate it's time to set up the view
		this.producer = dataSource;
		lxglView.initializeStudioProducer(this.producer);
	};
	
	/**
	 * Pushes fresh data from the same provider into the view. It depends on setStudioProvider
	 * having run first, because producer is otherwise null.
	 */
	public void updateLights(){
		lxglView.updateStudioProducer(this.producer);
	};
	
    /**
     * Builds the options card with absolute positioning, since the layout is null, so every
     * component gets an explicit size and location. The 400x400 tab pane sits at (50,25), which
     * puts its bottom edge at y = 425, exactly where the Done button starts.
     */
    public JPanel initOptions()
    {
    	options = new JPanel();
    	options.setLayout(null);
    	
    	// add tabbed pane for the various sections of options
		JTabbedPane optionsTabs = new JTabbedPane();
		optionsTabs.setSize(new Dimension(400,400));
		optionsTabs.setLocation(new Point(50,25));
		options.add(optionsTabs);

		optionsTabs.addTab("Camera",this.initCameraOptions());
		optionsTabs.addTab("Scene",this.initSceneOptions());
		optionsTabs.addTab("Model",this.initModelOptions());
		
		// done button
		jbDone = new JButton("Done");
		jbDone.setSize(new Dimension(120,30));
		jbDone.setLocation(new Point(330,425));
		// Done returns to the rendering card and turns the edited studio settings into a new
		// render and a dictionary update.
		jbDone.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent arg0){
			
			// Moves focus onto the button. A text field still holding focus then gets focusLost,
			// whose handler commits the value typed there into the studio.
			LXGLModelFrame.this.jbDone.requestFocusInWindow();
			// return to rendered view
			CardLayout cl = (CardLayout)(cards.getLayout());
			cl.show(cards, "rendering");
			// copy rendering settings back to dictionary
			lxglView.studio.synchronizeDictionary(owner.viewSettings().modelDictionary(), LXGLModelFrame.this.getLocation(), LXGLModelFrame.this.getSize());
			// render graphic
			lxglView.updateRenderingAndRepaint();
			// set document dirty
			owner.frame().setWantsSave(true);
		}});
		options.add(jbDone);
			
		return options;
	}

    /**
     * Builds the Model tab. Each control starts from the current studio value. Every edit stores
     * the new value and then calls studio.setupModel, so the figure is rebuilt with the new name,
     * position, rotation or color. Text fields commit both on Enter (ActionListener) and when
     * focus leaves them (focusLost).
     */
    public JPanel initModelOptions()
    {
    	JPanel modelOptions = new JPanel();
    	modelOptions.setLayout(null);
    	// model select
    	jcbModelSelect = new JComboBox<String>();
    	jcbModelSelect.addItem("male");
    	jcbModelSelect.addItem("female");
    	jcbModelSelect.addItem("figures");
    	jcbModelSelect.addItem("ballet_dancer");
    	jcbModelSelect.addItem("dancer_leap");
    	// The listener is added only afterwards, so this initial selection does not trigger
    	// setupModel. A modelName that is not in the list leaves the non-editable combo box on its
    	// first entry, "male".
    	jcbModelSelect.setSelectedItem(lxglView.studio.modelName);
    	jcbModelSelect.setSize(new Dimension(200,25));
    	jcbModelSelect.setLocation(new Point(110,50));
    	jcbModelSelect.setEditable(false);
    	jcbModelSelect.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent arg0){
			System.out.println("Model Selected");
			// The cast holds because only Strings are ever added to this combo box.
			lxglView.studio.modelName = (String)jcbModelSelect.getSelectedItem();
			lxglView.studio.setupModel();
		}});
    	modelOptions.add(jcbModelSelect);
    	// show model
    	jcbShowModel = new JCheckBox("Model");
    	jcbShowModel.setLocation(new Point(100,100));
    	jcbShowModel.setSize(new Dimension(80,20));
    	jcbShowModel.setSelected(lxglView.studio.showModel);
    	jcbShowModel.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent arg0){
			lxglView.studio.showModel = jcbShowModel.isSelected();
		}});
    	modelOptions.add(jcbShowModel);
	    	// location x
	    	JLabel jLabelX = new JLabel();
	    	jLabelX.setSize(new Dimension(75,20));
	    	jLabelX.setVisible(true);
	    	jLabelX.setText("Model X:");
	    	jLabelX.setHorizontalAlignment(SwingConstants.RIGHT);
	    	jLabelX.setLocation(new Point(115,147));
	    	modelOptions.add(jLabelX);
	    	jtfModelX = new JTextField();
	    	jtfModelX.setSize(new Dimension(80,25));
	    	// The field shows the studio distance in ruler form: the value times the world's scale
	    	// factor, formatted by the world.
	    	jtfModelX.setText(this.stringFromLXGLDistance(lxglView.studio.modelPtX));
	    	jtfModelX.setLocation(new Point(190,145));
	    	jtfModelX.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent arg0){
				// Parses the typed ruler text into studio units and writes it back through
				// stringFromLXGLDistance. The field then shows the normalized form of what was
				// actually stored, not the raw input.
				lxglView.studio.modelPtX = LXGLModelFrame.this.lxglDistanceFromString(jtfModelX.getText());
				jtfModelX.setText(LXGLModelFrame.this.stringFromLXGLDistance(lxglView.studio.modelPtX));
				// queue model update
		    	lxglView.studio.setupModel();
			}});
	    	// Repeats the Enter handler on focus loss, so tabbing or clicking away commits the
	    	// value too. Any change to the commit logic must be made in both places.
	    	jtfModelX.addFocusListener(new FocusAdapter() {
	              public void focusLost(FocusEvent e) {
	            	  lxglView.studio.modelPtX = LXGLModelFrame.this.lxglDistanceFromString(jtfModelX.getText());
	            	  jtfModelX.setText(LXGLModelFrame.this.stringFromLXGLDistance(lxglView.studio.modelPtX));
			    	  lxglView.studio.setupModel();
	              }
	            });
	    	modelOptions.add(jtfModelX);
	    	// location y
	    	JLabel jLabelY = new JLabel();
	    	jLabelY.setSize(new Dimension(75,20));
	    	jLabelY.setVisible(true);
	    	jLabelY.setText("Y:");
	    	jLabelY.setHorizontalAlignment(SwingConstants.RIGHT);
	    	jLabelY.setLocation(new Point(115,197));
	    	modelOptions.add(jLabelY);
	    	jtfModelY = new JTextField();
	    	jtfModelY.setSize(new Dimension(80,25));
	    	jtfModelY.setText(this.stringFromLXGLDistance(lxglView.studio.modelPtY));
	    	jtfModelY.setLocation(new Point(190,195));
	    	jtfModelY.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent arg0){
				lxglView.studio.modelPtY = LXGLModelFrame.this.lxglDistanceFromString(jtfModelY.getText());
				jtfModelY.setText(LXGLModelFrame.this.stringFromLXGLDistance(lxglView.studio.modelPtY));
		    	lxglView.studio.setupModel();
			}});
	    	jtfModelY.addFocusListener(new FocusAdapter() {
	              public void focusLost(FocusEvent e) {
	            	  lxglView.studio.modelPtY = LXGLModelFrame.this.lxglDistanceFromString(jtfModelY.getText());
	            	  jtfModelY.setText(LXGLModelFrame.this.stringFromLXGLDistance(lxglView.studio.modelPtY));
			    	  lxglView.studio.setupModel();
	              }
	            });
	    	modelOptions.add(jtfModelY);
	    	// location z
	    	JLabel jLabelZ = new JLabel();
	    	jLabelZ.setSize(new Dimension(75,20));
	    	jLabelZ.setVisible(true);
	    	jLabelZ.setText("Z:");
	    	jLabelZ.setHorizontalAlignment(SwingConstants.RIGHT);
	    	jLabelZ.setLocation(new Point(115,247));
	    	modelOptions.add(jLabelZ);
	    	jtfModelZ = new JTextField();
	    	jtfModelZ.setSize(new Dimension(80,25));
	    	jtfModelZ.setText(this.stringFromLXGLDistance(lxglView.studio.modelPtZ));
	    	jtfModelZ.setLocation(new Point(190,245));
	    	jtfModelZ.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent arg0){
				lxglView.studio.modelPtZ = LXGLModelFrame.this.lxglDistanceFromString(jtfModelZ.getText());
				jtfModelZ.setText(LXGLModelFrame.this.stringFromLXGLDistance(lxglView.studio.modelPtZ));
		    	lxglView.studio.setupModel();
			}});
	    	jtfModelZ.addFocusListener(new FocusAdapter() {
	              public void focusLost(FocusEvent e) {
	            	  lxglView.studio.modelPtZ = LXGLModelFrame.this.lxglDistanceFromString(jtfModelZ.getText());
	            	  jtfModelZ.setText(LXGLModelFrame.this.stringFromLXGLDistance(lxglView.studio.modelPtZ));
			    	  lxglView.studio.setupModel();
	              }
	            });
	    	modelOptions.add(jtfModelZ);
	    	// rotate model
	    	JLabel jLabelMR = new JLabel();
	    	jLabelMR.setSize(new Dimension(75,20));
	    	jLabelMR.setVisible(true);
	    	jLabelMR.setText("Rotate:");
	    	jLabelMR.setHorizontalAlignment(SwingConstants.RIGHT);
	    	jLabelMR.setLocation(new Point(115,297));
	    	modelOptions.add(jLabelMR);
	    	jtfModelR = new JTextField();
	    	jtfModelR.setSize(new Dimension(80,25));
	    	// Rotation is a plain number. Unlike the positions, it gets no ruler formatting and no
	    	// scale conversion.
	    	jtfModelR.setText(Float.toString(lxglView.studio.modelRotate));
	    	jtfModelR.setLocation(new Point(190,295));
	    	jtfModelR.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent arg0){
				// Parses the rotation with XMLObject.safeParseFloat and echoes it back with
				// Float.toString, which normalizes the text, for example "90" becomes "90.0".
				lxglView.studio.modelRotate = XMLObject.safeParseFloat(jtfModelR.getText());
				jtfModelR.setText(Float.toString(lxglView.studio.modelRotate));
		    	lxglView.studio.setupModel();
			}});
	    	jtfModelR.addFocusListener(new FocusAdapter() {
	              public void focusLost(FocusEvent e) {
	            	  lxglView.studio.modelRotate = XMLObject.safeParseFloat(jtfModelR.getText());
	            	  jtfModelR.setText(Float.toString(lxglView.studio.modelRotate));
			    	  lxglView.studio.setupModel();
	              }
	            });
	    	modelOptions.add(jtfModelR);
	    	// model color
	    	lxcpModelColor = new LXColorPanel(this);
	    	lxcpModelColor.setLocation(new Point(200,100));
	    	lxcpModelColor.setSize(new Dimension(65,20));
	    	lxcpModelColor.setColor(lxglView.studio.modelColor);
	    	modelOptions.add(lxcpModelColor);
    	
    	
    	return modelOptions;
	}

    /**
     * Builds the Scene tab: document objects, floor, stage dimensions, background and stage
     * rotation. These handlers only store values in the studio and do not call setupModel. In the
     * shown code, the re-render happens when Done calls updateRenderingAndRepaint.
     */
    public JPanel initSceneOptions()
    {
    	JPanel sceneOptions = new JPanel();
    	sceneOptions.setLayout(null);
    	
    	// show document objects
    	jcbShowDocObjects = new JCheckBox("Document 3D Objects");
    	jcbShowDocObjects.setLocation(new Point(125,40));
    	jcbShowDocObjects.setSize(new Dimension(200,20));
    	jcbShowDocObjects.setSelected(lxglView.studio.showDocObjects);
    	jcbShowDocObjects.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent arg0){
    		lxglView.studio.showDocObjects = jcbShowDocObjects.isSelected();
		}});
    	sceneOptions.add(jcbShowDocObjects);
    	
    	// refresh document objects
    	jbRefresh = new JButton("Refresh");
    	jbRefresh.setSize(new Dimension(120,30));
    	jbRefresh.setLocation(new Point(250,70));
    	// Pulls the focus off any text field being edited, then re-reads the document objects from
    	// the stored provider. This requires setStudioProvider to have been called first.
    	jbRefresh.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent arg0){
			LXGLModelFrame.this.jbRefresh.requestFocusInWindow();
			lxglView.updateStudioProducerObjects(producer);
		}});
    	sceneOptions.add(jbRefresh);
    	
    	// floor
    	jcbShowFloor = new JCheckBox("Floor");
    	jcbShowFloor.setLocation(new Point(125,100));
    	jcbShowFloor.setSize(new Dimension(150,20));
    	jcbShowFloor.setSelected(lxglView.studio.showFloor);
    	jcbShowFloor.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent arg0){
			lxglView.studio.showFloor = jcbShowFloor.isSelected();
		}});
    	sceneOptions.add(jcbShowFloor);
	    	//floor color
	    	lxcpFloorColor = new LXColorPanel(this);
	    	lxcpFloorColor.setLocation(new Point(40,100));
	    	lxcpFloorColor.setSize(new Dimension(65,20));
	    	lxcpFloorColor.setColor(lxglView.studio.floorColor);
	    	sceneOptions.add(lxcpFloorColor);
	    	// floor width
	    	JLabel jLabelW = new JLabel();
	    	jLabelW.setSize(new Dimension(75,20));
	    	jLabelW.setVisible(true);
	    	jLabelW.setText("Width:");
	    	jLabelW.setHorizontalAlignment(SwingConstants.RIGHT);
	    	jLabelW.setLocation(new Point(130,137));
	    	sceneOptions.add(jLabelW);
	    	jtfStageW = new JTextField();
	    	jtfStageW.setSize(new Dimension(80,25));
	    	// The width shown is the distance between the two side edges. For example, slEdge 5
	    	// and srEdge -5 display as a width of 10 studio units, converted to ruler text.
	    	float stage = lxglView.studio.slEdge - lxglView.studio.srEdge;
	    	jtfStageW.setText(this.stringFromLXGLDistance(stage));
	    	jtfStageW.setLocation(new Point(205,135));
	    	jtfStageW.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent arg0){
				float stageWidth = LXGLModelFrame.this.lxglDistanceFromString(jtfStageW.getText());
	        	// Echoes the parsed width itself, not a value recomputed from the edges.
	        	jtfStageW.setText(LXGLModelFrame.this.stringFromLXGLDistance(stageWidth));
				// The width is split evenly around zero. Entering 12 units sets slEdge 6 and
				// srEdge -6, so a stage with uneven edges becomes centered after any width edit.
				lxglView.studio.slEdge = stageWidth/2f;
				lxglView.studio.srEdge = -lxglView.studio.slEdge;
			}});
	    	// Same symmetric split on focus loss as on Enter.
	    	jtfStageW.addFocusListener(new FocusAdapter() {
	              public void focusLost(FocusEvent e) {
					float stageWidth = LXGLModelFrame.this.lxglDistanceFromString(jtfStageW.getText());
		        	jtfStageW.setText(LXGLModelFrame.this.stringFromLXGLDistance(stageWidth));
					lxglView.studio.slEdge = stageWidth/2f;
					lxglView.studio.srEdge = -lxglView.studio.slEdge;
	              }
	            });
	    	sceneOptions.add(jtfStageW);
	    	// downstage edge
	    	JLabel jLabelDS = new JLabel();
	    	jLabelDS.setSize(new Dimension(75,20));
	    	jLabelDS.setVisible(true);
	    	jLabelDS.setText("DS Edge:");
	    	jLabelDS.setHorizontalAlignment(SwingConstants.RIGHT);
	    	jLabelDS.setLocation(new Point(130,172));
	    	sceneOptions.add(jLabelDS);
	    	jtfStageDS = new JTextField();
	    	jtfStageDS.setSize(new Dimension(80,25));
	    	// The downstage edge is a single distance stored directly, with the same
	    	// parse-and-echo round trip as the model position fields.
	    	jtfStageDS.setText(this.stringFromLXGLDistance(lxglView.studio.dsEdge));
	    	jtfStageDS.setLocation(new Point(205,170));
	    	jtfStageDS.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent arg0){
				lxglView.studio.dsEdge = LXGLModelFrame.this.lxglDistanceFromString(jtfStageDS.getText());
				jtfStageDS.setText(LXGLModelFrame.this.stringFromLXGLDistance(lxglView.studio.dsEdge));
			}});
	    	jtfStageDS.addFocusListener(new FocusAdapter() {
	              public void focusLost(FocusEvent e) {
					lxglView.studio.dsEdge = LXGLModelFrame.this.lxglDistanceFromString(jtfStageDS.getText());
					jtfStageDS.setText(LXGLModelFrame.this.stringFromLXGLDistance(lxglView.studio.dsEdge));
	              }
	            });
	    	sceneOptions.add(jtfStageDS);
	    	
	    	// cyc
	    	jcbShowCyc = new JCheckBox("Background");
	    	jcbShowCyc.setLocation(new Point(125,220));
	    	jcbShowCyc.setSize(new Dimension(150,20));
	    	jcbShowCyc.setSelected(lxglView.studio.showCyc);
	    	jcbShowCyc.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent arg0){
	    		lxglView.studio.showCyc = jcbShowCyc.isSelected();
			}});
	    	sceneOptions.add(jcbShowCyc);
	    	// cyc color
	    	lxcpCycColor = new LXColorPanel(this);
	    	lxcpCycColor.setLocation(new Point(40,220));
	    	lxcpCycColor.setSize(new Dimension(65,20));
	    	lxcpCycColor.setColor(lxglView.studio.cycColor);
	    	sceneOptions.add(lxcpCycColor);  
	    	// cyc height
	    	JLabel jLabelHt = new JLabel();
	    	jLabelHt.setSize(new Dimension(75,20));
	    	jLabelHt.setVisible(true);
	    	jLabelHt.setText("Height:");
	    	jLabelHt.setHorizontalAlignment(SwingConstants.RIGHT);
	    	jLabelHt.setLocation(new Point(130,257));
	    	sceneOptions.add(jLabelHt);
	    	jtfStageHt = new JTextField();
	    	jtfStageHt.setSize(new Dimension(80,25));
	    	// The background height uses the same parse-and-echo pattern and is stored in
	    	// studio.bkgndHeight.
	    	jtfStageHt.setText(this.stringFromLXGLDistance(lxglView.studio.bkgndHeight));
	    	jtfStageHt.setLocation(new Point(205,255));
	    	jtfStageHt.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent arg0){
				lxglView.studio.bkgndHeight = LXGLModelFrame.this.lxglDistanceFromString(jtfStageHt.getText());
				jtfStageHt.setText(LXGLModelFrame.this.stringFromLXGLDistance(lxglView.studio.bkgndHeight));
			}});
	    	jtfStageHt.addFocusListener(new FocusAdapter() {
	              public void focusLost(FocusEvent e) {
					lxglView.studio.bkgndHeight = LXGLModelFrame.this.lxglDistanceFromString(jtfStageHt.getText());
					jtfStageHt.setText(LXGLModelFrame.this.stringFromLXGLDistance(lxglView.studio.bkgndHeight));
	              }
	            });
	    	sceneOptions.add(jtfStageHt);
	    	// upstage distance
	    	JLabel jLabelUS = new JLabel();
	    	jLabelUS.setSize(new Dimension(100,20));
	    	jLabelUS.setVisible(true);
	    	jLabelUS.setText("Distance US:");
	    	jLabelUS.setHorizontalAlignment(SwingConstants.RIGHT);
	    	jLabelUS.setLocation(new Point(105,292));
	    	sceneOptions.add(jLabelUS);
	    	jtfStageUS = new JTextField();
	    	jtfStageUS.setSize(new Dimension(80,25));
	    	// The upstage distance is stored in studio.usEdge with the same parse-and-echo round
	    	// trip.
	    	jtfStageUS.setText(this.stringFromLXGLDistance(lxglView.studio.usEdge));
	    	jtfStageUS.setLocation(new Point(205,290));
	    	jtfStageUS.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent arg0){
				lxglView.studio.usEdge = LXGLModelFrame.this.lxglDistanceFromString(jtfStageUS.getText());
				jtfStageUS.setText(LXGLModelFrame.this.stringFromLXGLDistance(lxglView.studio.usEdge));
			}});
	    	jtfStageUS.addFocusListener(new FocusAdapter() {
	              public void focusLost(FocusEvent e) {
					lxglView.studio.usEdge = LXGLModelFrame.this.lxglDistanceFromString(jtfStageUS.getText());
					jtfStageUS.setText(LXGLModelFrame.this.stringFromLXGLDistance(lxglView.studio.usEdge));
	              }
	            });
	    	sceneOptions.add(jtfStageUS);
	    	
	    	// stage rotation
	    	JLabel jLabelSR = new JLabel();
	    	jLabelSR.setSize(new Dimension(100,20));
	    	jLabelSR.setVisible(true);
	    	jLabelSR.setText("Rotate Stage:");
	    	jLabelSR.setHorizontalAlignment(SwingConstants.RIGHT);
	    	jLabelSR.setLocation(new Point(105,342));
	    	sceneOptions.add(jLabelSR);
	    	jtfStageR = new JTextField();
	    	jtfStageR.setSize(new Dimension(80,25));
	    	// Stage rotation, like model rotation, is a plain float with no distance conversion,
	    	// and it does not trigger setupModel.
	    	jtfStageR.setText(Float.toString(lxglView.studio.stageRotate));
	    	jtfStageR.setLocation(new Point(205,340));
	    	jtfStageR.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent arg0){
				lxglView.studio.stageRotate = XMLObject.safeParseFloat(jtfStageR.getText());
				jtfStageR.setText(Float.toString(lxglView.studio.stageRotate));
			}});
	    	jtfStageR.addFocusListener(new FocusAdapter() {
	              public void focusLost(FocusEvent e) {
					lxglView.studio.stageRotate = XMLObject.safeParseFloat(jtfStageR.getText());
					jtfStageR.setText(Float.toString(lxglView.studio.stageRotate));
	              }
	            });
	    	sceneOptions.add(jtfStageR);
	    	
    	return sceneOptions;
	}

    /**
     * Builds the Camera tab. The position and look-at coordinates are distances converted through
     * the world scale. The view angle and exposure are plain floats, and the limit box is a
     * boolean. The distance fields echo normalized text after committing, while the angle and
     * exposure fields are parsed but left showing the text as typed.
     */
    public JPanel initCameraOptions()
    {
    	JPanel cameraOptions = new JPanel();
    	cameraOptions.setLayout(null);

    	// camera location x
    	JLabel jLabelX = new JLabel();
    	jLabelX.setSize(new Dimension(75,20));
    	jLabelX.setVisible(true);
    	jLabelX.setText("Camera X:");
    	jLabelX.setHorizontalAlignment(SwingConstants.RIGHT);
    	jLabelX.setLocation(new Point(15,47));
    	cameraOptions.add(jLabelX);
    	jtfCameraX = new JTextField();
    	jtfCameraX.setSize(new Dimension(80,25));
    	// The camera position fields edit the x, y and z components of studio.cameraPosition in
    	// place.
    	jtfCameraX.setText(this.stringFromLXGLDistance(lxglView.studio.cameraPosition.x));
    	jtfCameraX.setLocation(new Point(90,45));
    	jtfCameraX.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent arg0){
			lxglView.studio.cameraPosition.x = LXGLModelFrame.this.lxglDistanceFromString(jtfCameraX.getText());
			jtfCameraX.setText(LXGLModelFrame.this.stringFromLXGLDistance(lxglView.studio.cameraPosition.x));
		}});
    	jtfCameraX.addFocusListener(new FocusAdapter() {
              public void focusLost(FocusEvent e) {
				lxglView.studio.cameraPosition.x = LXGLModelFrame.this.lxglDistanceFromString(jtfCameraX.getText());
				jtfCameraX.setText(LXGLModelFrame.this.stringFromLXGLDistance(lxglView.studio.cameraPosition.x));
              }
            });
    	cameraOptions.add(jtfCameraX);
    	// camera location y
    	JLabel jLabelY = new JLabel();
    	jLabelY.setSize(new Dimension(75,20));
    	jLabelY.setVisible(true);
    	jLabelY.setText("Y:");
    	jLabelY.setHorizontalAlignment(SwingConstants.RIGHT);
    	jLabelY.setLocation(new Point(15,97));
    	cameraOptions.add(jLabelY);
    	jtfCameraY = new JTextField();
    	jtfCameraY.setSize(new Dimension(80,25));
    	jtfCameraY.setText(this.stringFromLXGLDistance(lxglView.studio.cameraPosition.y));
    	jtfCameraY.setLocation(new Point(90,95));
    	jtfCameraY.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent arg0){
			lxglView.studio.cameraPosition.y = LXGLModelFrame.this.lxglDistanceFromString(jtfCameraY.getText());
			jtfCameraY.setText(LXGLModelFrame.this.stringFromLXGLDistance(lxglView.studio.cameraPosition.y));
		}});
    	jtfCameraY.addFocusListener(new FocusAdapter() {
              public void focusLost(FocusEvent e) {
				lxglView.studio.cameraPosition.y = LXGLModelFrame.this.lxglDistanceFromString(jtfCameraY.getText());
				jtfCameraY.setText(LXGLModelFrame.this.stringFromLXGLDistance(lxglView.studio.cameraPosition.y));
              }
            });
    	cameraOptions.add(jtfCameraY);
    	// camera location z
    	JLabel jLabelZ = new JLabel();
    	jLabelZ.setSize(new Dimension(75,20));
    	jLabelZ.setVisible(true);
    	jLabelZ.setText("Z:");
    	jLabelZ.setHorizontalAlignment(SwingConstants.RIGHT);
    	jLabelZ.setLocation(new Point(15,147));
    	cameraOptions.add(jLabelZ);
    	jtfCameraZ = new JTextField();
    	jtfCameraZ.setSize(new Dimension(80,25));
    	jtfCameraZ.setText(this.stringFromLXGLDistance(lxglView.studio.cameraPosition.z));
    	jtfCameraZ.setLocation(new Point(90,145));
    	jtfCameraZ.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent arg0){
			lxglView.studio.cameraPosition.z = LXGLModelFrame.this.lxglDistanceFromString(jtfCameraZ.getText());
			jtfCameraZ.setText(LXGLModelFrame.this.stringFromLXGLDistance(lxglView.studio.cameraPosition.z));
		}});
    	jtfCameraZ.addFocusListener(new FocusAdapter() {
              public void focusLost(FocusEvent e) {
				lxglView.studio.cameraPosition.z = LXGLModelFrame.this.lxglDistanceFromString(jtfCameraZ.getText());
				jtfCameraZ.setText(LXGLModelFrame.this.stringFromLXGLDistance(lxglView.studio.cameraPosition.z));
              }
            });
    	cameraOptions.add(jtfCameraZ);
    	// camera lookat x
    	JLabel jLabelX1 = new JLabel();
    	jLabelX1.setSize(new Dimension(75,20));
    	jLabelX1.setVisible(true);
    	jLabelX1.setText("Look At X:");
    	jLabelX1.setHorizontalAlignment(SwingConstants.RIGHT);
    	jLabelX1.setLocation(new Point(190,47));
    	cameraOptions.add(jLabelX1);
    	jtfLookAtX = new JTextField();
    	jtfLookAtX.setSize(new Dimension(80,25));
    	// The look-at fields edit studio.cameraLookAt in place, using the same conversion as the
    	// position fields.
    	jtfLookAtX.setText(this.stringFromLXGLDistance(lxglView.studio.cameraLookAt.x));
    	jtfLookAtX.setLocation(new Point(265,45));
    	jtfLookAtX.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent arg0){
			lxglView.studio.cameraLookAt.x = LXGLModelFrame.this.lxglDistanceFromString(jtfLookAtX.getText());
			jtfLookAtX.setText(LXGLModelFrame.this.stringFromLXGLDistance(lxglView.studio.cameraLookAt.x));
		}});
    	jtfLookAtX.addFocusListener(new FocusAdapter() {
              public void focusLost(FocusEvent e) {
				lxglView.studio.cameraLookAt.x = LXGLModelFrame.this.lxglDistanceFromString(jtfLookAtX.getText());
				jtfLookAtX.setText(LXGLModelFrame.this.stringFromLXGLDistance(lxglView.studio.cameraLookAt.x));
              }
            });
    	cameraOptions.add(jtfLookAtX);
    	// camera lookat y
    	JLabel jLabelY1 = new JLabel();
    	jLabelY1.setSize(new Dimension(75,20));
    	jLabelY1.setVisible(true);
    	jLabelY1.setText("Y:");
    	jLabelY1.setHorizontalAlignment(SwingConstants.RIGHT);
    	jLabelY1.setLocation(new Point(190,97));
    	cameraOptions.add(jLabelY1);
    	jtfLookAtY = new JTextField();
    	jtfLookAtY.setSize(new Dimension(80,25));
    	jtfLookAtY.setText(this.stringFromLXGLDistance(lxglView.studio.cameraLookAt.y));
    	jtfLookAtY.setLocation(new Point(265,95));
    	jtfLookAtY.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent arg0){
			lxglView.studio.cameraLookAt.y = LXGLModelFrame.this.lxglDistanceFromString(jtfLookAtY.getText());
			jtfLookAtY.setText(LXGLModelFrame.this.stringFromLXGLDistance(lxglView.studio.cameraLookAt.y));
		}});
    	jtfLookAtY.addFocusListener(new FocusAdapter() {
              public void focusLost(FocusEvent e) {
				lxglView.studio.cameraLookAt.y = LXGLModelFrame.this.lxglDistanceFromString(jtfLookAtY.getText());
				jtfLookAtY.setText(LXGLModelFrame.this.stringFromLXGLDistance(lxglView.studio.cameraLookAt.y));
              }
            });
    	cameraOptions.add(jtfLookAtY);
    	// camera lookat z
    	JLabel jLabelZ1 = new JLabel();
    	jLabelZ1.setSize(new Dimension(75,20));
    	jLabelZ1.setVisible(true);
    	jLabelZ1.setText("Z:");
    	jLabelZ1.setHorizontalAlignment(SwingConstants.RIGHT);
    	jLabelZ1.setLocation(new Point(190,147));
    	cameraOptions.add(jLabelZ1);
    	jtfLookAtZ = new JTextField();
    	jtfLookAtZ.setSize(new Dimension(80,25));
    	jtfLookAtZ.setText(this.stringFromLXGLDistance(lxglView.studio.cameraLookAt.z));
    	jtfLookAtZ.setLocation(new Point(265,145));
    	jtfLookAtZ.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent arg0){
			lxglView.studio.cameraLookAt.z = LXGLModelFrame.this.lxglDistanceFromString(jtfLookAtZ.getText());
			jtfLookAtZ.setText(LXGLModelFrame.this.stringFromLXGLDistance(lxglView.studio.cameraLookAt.z));
		}});
    	jtfLookAtZ.addFocusListener(new FocusAdapter() {
              public void focusLost(FocusEvent e) {
				lxglView.studio.cameraLookAt.z = LXGLModelFrame.this.lxglDistanceFromString(jtfLookAtZ.getText());
				jtfLookAtZ.setText(LXGLModelFrame.this.stringFromLXGLDistance(lxglView.studio.cameraLookAt.z));
              }
            });
    	cameraOptions.add(jtfLookAtZ);

    	// camera angle
    	JLabel jLabelA = new JLabel();
    	jLabelA.setSize(new Dimension(75,20));
    	jLabelA.setVisible(true);
    	jLabelA.setText("View Angle:");
    	jLabelA.setHorizontalAlignment(SwingConstants.RIGHT);
    	jLabelA.setLocation(new Point(15,227));
    	cameraOptions.add(jLabelA);
    	jtfCameraA = new JTextField();
    	jtfCameraA.setSize(new Dimension(80,25));
    	// Shows the field of view as Java's default float text, for example "45.0".
    	jtfCameraA.setText(""+lxglView.studio.cameraFOV);
    	jtfCameraA.setLocation(new Point(90,225));
    	jtfCameraA.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent arg0){
			// Stores the parsed view angle without rewriting the field, unlike the distance
			// fields.
			lxglView.studio.cameraFOV = XMLObject.safeParseFloat(jtfCameraA.getText());
		}});
    	jtfCameraA.addFocusListener(new FocusAdapter() {
              public void focusLost(FocusEvent e) {
            	  lxglView.studio.cameraFOV = XMLObject.safeParseFloat(jtfCameraA.getText());
              }
            });
    	cameraOptions.add(jtfCameraA);

    	// camera exposure level
    	JLabel jLabelF = new JLabel();
    	jLabelF.setSize(new Dimension(75,20));
    	jLabelF.setVisible(true);
    	jLabelF.setText("Exposure:");
    	jLabelF.setHorizontalAlignment(SwingConstants.RIGHT);
    	jLabelF.setLocation(new Point(190,227));
    	cameraOptions.add(jLabelF);
    	jtfCameraF = new JTextField();
    	jtfCameraF.setSize(new Dimension(80,25));
    	// Shows the exposure scale the same way as the view angle: unconverted and not echoed
    	// after edits.
    	jtfCameraF.setText(""+lxglView.studio.cameraFCScale);
    	jtfCameraF.setLocation(new Point(265,225));
    	jtfCameraF.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent arg0){
			lxglView.studio.cameraFCScale = XMLObject.safeParseFloat(jtfCameraF.getText());
		}});
    	jtfCameraF.addFocusListener(new FocusAdapter() {
              public void focusLost(FocusEvent e) {
            	  lxglView.studio.cameraFCScale = XMLObject.safeParseFloat(jtfCameraF.getText());
              }
            });
    	cameraOptions.add(jtfCameraF);

    	// limit exposure
    	jcbLimitExp = new JCheckBox("Limit");
    	jcbLimitExp.setLocation(new Point(265,260));
    	jcbLimitExp.setSize(new Dimension(100,20));
    	jcbLimitExp.setSelected(lxglView.studio.cameraLimitExposure);
    	jcbLimitExp.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent arg0){
			lxglView.studio.cameraLimitExposure = jcbLimitExp.isSelected();
		}});
    	cameraOptions.add(jcbLimitExp);

    	return cameraOptions;
	}

    /**
     * Restores the saved window bounds from the dictionary. It returns true only when both a
     * location and a size were found. Location needs modelFrame_x, and modelFrame_y is read only
     * if x exists. Size needs modelFrame_w and modelFrame_h, both at least 500. Values are parsed
     * as floats and truncated to int. For example, w "480" rejects the size, so the method returns
     * false and the constructor centers the window even when x and y are present.
     */
    public boolean initWindowWithDictionary(JLXFrame fr,Hashtable<String, String> dict)
    {
		// load window location and size
		boolean locwasset = false;
		boolean sizewasset = false;
		String str = dict.get("modelFrame_x");
		int fx=0,fy=0,fw=0,fh=0;
		if (str != null) {
			 fx = (int)XMLObject.safeParseFloat(str);
			 str = dict.get("modelFrame_y");
			 if (str != null) {
				 fy = (int)XMLObject.safeParseFloat(str);
				 locwasset = true;
			 }
		}
		str = dict.get("modelFrame_w");
		if (str != null) {
			fw = (int)XMLObject.safeParseFloat(str);
			// Widths under 500 are treated as unset, and modelFrame_h is then not even read.
			if (fw >= 500) {
				str = dict.get("modelFrame_h");
				if (str != null){
					fh = (int)XMLObject.safeParseFloat(str);
					if (fh >= 500)
						sizewasset = true;
				}
			}
		}

		if (locwasset && sizewasset) {
			// Converts the stored y for the screen through StdMainFrame using the document frame
			// and the window height. A negative result is clamped to 5.
			fy = StdMainFrame.flipWindowYForScreen(fr,fy,fh);
			if (fy < 0)
				fy = 5;
			// StdMainFrame.insureFrameOnScreen may adjust the requested rectangle. The returned
			// bounds, not the stored ones, are applied.
			Rectangle nfr = StdMainFrame.insureFrameOnScreen(this,fx,fy,fw,fh);
			this.setLocation((int)nfr.getX(),(int)nfr.getY());
			this.setSize((int)nfr.getWidth(),(int)nfr.getHeight());
			return true;
		}
		return false;
    }
    
    /**
     * Turns a studio distance into ruler text by scaling it up by the world's
     * lxglScaleConversionFactor and formatting it with the world's ruler rules. With a factor of
     * 12, a studio distance of 2 is formatted as 24 ruler units.
     */
    public String stringFromLXGLDistance(float d)
    {
        return this.owner.world().rulerStringFromFloat(d * this.owner.world().lxglScaleConversionFactor());
    }

    /**
     * Inverse of stringFromLXGLDistance: parses ruler text with the world, then divides by the
     * same factor. With a factor of 12, text worth 24 ruler units becomes 2 studio units, so
     * parsing and then formatting gives back normalized text.
     */
    public float lxglDistanceFromString(String str)
    {
        return this.owner.world().floatFromRulerString(str) / this.owner.world().lxglScaleConversionFactor();
    }

	/**
	 * Identifies the source panel by reference. The model color rebuilds the model right away, the
	 * floor and background colors are only stored, and a panel not among the three changes
	 * nothing.
	 */
	@Override
	public void ColorChanged(LXColorPanel panel, Color color) {
		if (panel == lxcpModelColor) {
			lxglView.studio.modelColor = color;
			lxglView.studio.setupModel();
		} else if (panel == lxcpFloorColor) {
			lxglView.studio.floorColor = color;
		} else if (panel == lxcpCycColor) {
			lxglView.studio.cycColor = color;
		}
	}

	/**
	 * Opens the options card when the click lands in a small zone at the top right. The test
	 * compares the click's view coordinates against the frame's current width. For a width of 520,
	 * that means x strictly between 450 and 500 and y below 24. Clicks elsewhere are ignored.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		// go to options screen
		int x = e.getX();
		int y = e.getY();
		if (x > (this.getSize().width-70) && x < (this.getSize().width-20) && y < 24) {
			CardLayout cl = (CardLayout)(cards.getLayout());
			cl.show(cards, "options");
		}
		
	}

	/**
	 * The remaining MouseListener methods must exist for the interface but do nothing here. Only
	 * full clicks are acted on.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

    /**
     * Hands the view's current image to the document frame to save as PNG, with "Lighting
     * Rendering" as the title string. It is reached from the popup menu item.
     */
    public void saveImageFromLXGLView()
    {
    	this.owner.frame().saveBufferedImage(lxglView.image, "PNG", "Lighting Rendering");
    }

}
