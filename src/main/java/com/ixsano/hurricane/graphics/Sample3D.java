package com.ixsano.hurricane.graphics;

import com.ixsano.hurricane.sample.ShapeRenderer;
import com.sun.j3d.utils.behaviors.mouse.MouseRotate;
import com.sun.j3d.utils.behaviors.mouse.MouseTranslate;
import com.sun.j3d.utils.behaviors.mouse.MouseWheelZoom;
import com.sun.j3d.utils.behaviors.mouse.MouseZoom;
import com.sun.j3d.utils.geometry.Cone;
import com.sun.j3d.utils.geometry.Cylinder;
import com.sun.j3d.utils.geometry.Primitive;
import com.sun.j3d.utils.geometry.Sphere;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.media.j3d.Appearance;
import javax.media.j3d.Background;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Font3D;
import javax.media.j3d.FontExtrusion;
import javax.media.j3d.Geometry;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Material;
import javax.media.j3d.ModelClip;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Text3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.media.j3d.TriangleFanArray;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4d;

/**
 * Gather all the sample3D java3D functions
 *
 */    
public class Sample3D extends Canvas3D implements ShapeRenderer {

    /**
     * Created on the first showSceneGraph and reused afterwards, so every rebuilt scene is added
     * to the same universe.
     */
    private SimpleUniverse simpleUniv;
    private BranchGroup scene;
    private TransformGroup objView;
    private TransformGroup objScale;
    private TransformGroup objAxis;
    private TransformGroup objSample;
    private ModelClip objClip;
     
    private Appearance[]	compoundAppearance = null;
    private Color3f[]		compoundColors = null;
    
    /** Polygon attributes without culling, shared by all compound appearances */
    private static final PolygonAttributes paNoCull = new PolygonAttributes(PolygonAttributes.POLYGON_FILL,
            PolygonAttributes.CULL_NONE,
            0.0f);

    /** Colors */
    private final static Color3f c3fBlack = new Color3f(0.0f,0.0f,0.0f);
    private final static Color3f c3fWhite = new Color3f(1.0f,1.0f,1.0f);
    private final static Color3f c3fBlue = new Color3f(0.0f,0.0f,1.0f);
    private final static Color3f c3fGrey = new Color3f(0.8f,0.8f,0.8f);

    /** Vector used as the default Y vector */
    private final static Vector3d v3dDefaultY = new Vector3d(0,1,0);
    
	/**
	 * Creates a new scene3D object.
	 *
	 * @param  gConfig   graphics configuration of the canvas
	 */
	Sample3D(GraphicsConfiguration gConfig) {
		super(gConfig);

		// The scene is only built here. It is not visible until showSceneGraph compiles it and
		// adds it to the universe.
		scene = createSceneGraph();
	}
    
    /**
     * update the scence graph
     * 		undo everithing if already compiled
     */
    public void resetSceneGraph()
    {
        // Only a compiled scene is replaced. An uncompiled one is kept with everything already
        // added to it. Detaching needs ALLOW_DETACH, which createSceneGraph sets.
        if( scene.isCompiled() ) {
            // detach scene to modify it
            scene.detach();
            // and create a whole new scene
            scene = createSceneGraph();
        }
    }
    
    /**
     * compile the scene graph and attach it to the universe
     */
    public void showSceneGraph()
    {
        // The scene must be fully populated before this call, including InterceptLimits and the
        // Compound calls, because objView has no child-extend capability once compiled.
        scene.compile();
        if( simpleUniv == null )
        {
            // create universe and attach SceneGraph
            simpleUniv = new SimpleUniverse(this);
        }
        // Resets the view to its nominal position each time a scene is shown, discarding where the
        // previous one was left.
        simpleUniv.getViewingPlatform().setNominalViewingTransform();
        simpleUniv.addBranchGraph(scene);
    }
    
    /**
     * create and populate the scence graph
     * 		the method will add:
     * 			the background
     * 			the lights
     * 			the mouse and keyboard behaviors
     * @return corresponding populated BranchGroup
     */
    public BranchGroup createSceneGraph() {
   	  
        // construct a new BranchGroup
        // root node of sub-tree
        BranchGroup objRoot = new BranchGroup();
        // Required by resetSceneGraph, which detaches this group while it is live.
        objRoot.setCapability(BranchGroup.ALLOW_DETACH);

        //
        // Create objClip and the segments and sample objets with the objClip as 
        // their parent. Then add the objClip to the group below objView
        //
        objView  = new TransformGroup();
        // The mouse and keyboard behaviors read and write this transform while the scene is live.
        objView.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        objView.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        
        Background bg = new Background();
        // A default BoundingSphere has radius 1 at the origin. The background is applied only
        // while the view is inside it.
        bg.setApplicationBounds(new BoundingSphere());
        bg.setColor(c3fGrey);
        objView.addChild(bg);

        // objAxis, objClip and objSample are replaced on every rebuild. They stay detached from
        // objView until initSample runs.
        objAxis = new TransformGroup();
        
        objClip = new ModelClip();

        objSample  = new TransformGroup();
        objSample.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        
        // Build the scene
        objRoot.addChild(objView);

        Color3f lightColor = new Color3f(1.0f, 1.0f, 1.0f);
        // Both lights affect only objects within 10 units of (0, 0, -1).
        BoundingSphere bounds =
           new BoundingSphere(new Point3d(0.0,0.0,-1.0), 10.0);

        DirectionalLight l1 = new DirectionalLight();
        l1.setInfluencingBounds(bounds);
        // The two lights mirror each other in X. Direction vectors must be unit length, hence the
        // normalize.
        Vector3f dir = new Vector3f(-3.0f, -1.5f, -1.0f);
        dir.normalize();
        l1.setDirection(dir);
        l1.setColor(lightColor);
        objRoot.addChild(l1);
        
        DirectionalLight l2 = new DirectionalLight();
        l2.setInfluencingBounds(bounds);
        dir = new Vector3f(3.0f, -1.5f, -1.0f);
        dir.normalize();
        l2.setDirection(dir);
        l2.setColor(lightColor);
        objRoot.addChild(l2);

        // initialize the mouse and keyboard
        // controls for orbiting the sample
        initMouseAndKeyboardBehaviors(objRoot, objView);

        return objRoot;
   	}

    /**
     * Set the appearence colors
     */
    public void setColors(Color[] newColors) {
    	// An empty array leaves the previous colours in place. Colours are read only when
    	// appearances are created, so entries already cached in compoundAppearance keep their old
    	// colours.
    	if( newColors.length > 0 ) {
    		compoundColors = new Color3f[newColors.length];
    		for( int i = 0 ; i < newColors.length ; i++ )
    			compoundColors[i] = new Color3f(newColors[i]);
    	}
    }
    
    /**
     * Initialize mouse
     */
   // tracks the mouse slaved to ViewPlatform
    private void initMouseAndKeyboardBehaviors(BranchGroup	objRoot,
    		TransformGroup	objView) {

        // All behaviors are scheduled only while the view's activation region meets this radius-1
        // sphere at the origin.
        BoundingSphere behaviorBounds = new BoundingSphere();
        MouseRotate behaviorRotate = new MouseRotate(objView);
        behaviorRotate.setSchedulingBounds(behaviorBounds);
        objRoot.addChild(behaviorRotate);

        MouseTranslate behaviorTranslate = new MouseTranslate(objView);
        behaviorTranslate.setSchedulingBounds(behaviorBounds);
        objRoot.addChild(behaviorTranslate);

        MouseZoom	behaviorZoom = new MouseZoom(objView);
        behaviorZoom.setSchedulingBounds(behaviorBounds);
        objRoot.addChild(behaviorZoom);

        MouseWheelZoom	behaviorWheelZoom = new MouseWheelZoom(objView);
        behaviorWheelZoom.setSchedulingBounds(behaviorBounds);
        objRoot.addChild(behaviorWheelZoom);

        // Keyboard
        MyKeyNavigatorBehavior	behaviorKeys = new MyKeyNavigatorBehavior(objView);
        behaviorKeys.setSchedulingBounds(behaviorBounds);
        objRoot.addChild(behaviorKeys);

    }

    /**
     * The mouse behaviours tell the right button by the meta mark and the middle one by the alt
     * mark, which Java 9 and later no longer set for button events: the canvas adds them.
     */
    @Override
    protected void processMouseEvent(MouseEvent e) {
        super.processMouseEvent(withButtonMarks(e));
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent e) {
        super.processMouseMotionEvent(withButtonMarks(e));
    }

    private static MouseEvent withButtonMarks(MouseEvent e) {
        int mods = e.getModifiersEx();
        if ((mods & InputEvent.BUTTON3_DOWN_MASK) != 0 || e.getButton() == MouseEvent.BUTTON3)
            mods |= InputEvent.META_DOWN_MASK;
        if ((mods & InputEvent.BUTTON2_DOWN_MASK) != 0 || e.getButton() == MouseEvent.BUTTON2)
            mods |= InputEvent.ALT_DOWN_MASK;
        return new MouseEvent(e.getComponent(), e.getID(), e.getWhen(), mods, e.getX(), e.getY(),
                e.getXOnScreen(), e.getYOnScreen(), e.getClickCount(), e.isPopupTrigger(), e.getButton());
    }

    /**
     * Init the sample
     * 	 create the transform to scale the Sample coordinates
     *   and place the sample with axis into the view transformgroup
     *   
     *   @param sampleTransforms transformtgroup holding the sample
     *   @param zFactor	scale factor
     */
    private void initSample(TransformGroup	sampleTransforms, double zFactor) 
    {
        //
        // Rotate the sample around X
        // and scale it to {-1,1} (some real numbers might be more or less)
        //
        Transform3D	t3Scale = new Transform3D();
        // A half turn about X maps (x, y, z) to (x, -y, -z).
        t3Scale.rotX(Math.PI); // if we have to inverse

        // setScale keeps the rotation and applies a uniform scale to it.
        t3Scale.setScale(zFactor);
        objScale = new TransformGroup(t3Scale);
        // objClip and objAxis can each have only one parent. initSample must therefore run once
        // per scene built by createSceneGraph. The clip is scoped to the sample, so the axes are
        // never clipped.
        objScale.addChild(objClip);  // add the objClip to objScale tree

        // Set the sample objClip as a scope of the objClip with the segments
        // and sample objets as parents.
        objClip.addScope(sampleTransforms);
        
        // add the entire sample on top of the the axis
        objView.addChild(objScale);
        // add axis
        objScale.addChild(objAxis);
        // then add the sample itself
        objScale.addChild(sampleTransforms);
    }

    /**
     * Create all the axis (X,Y and Z) and their labels
     *      the axis will have the caracteristec of the sample
     *      the axis will be start from 0,0,0 and centered in Y and Z
     *      
     * @param sampleTransform TransformGroup to add all the axis to
     * @param xSize sample x size
     * @param ySize sample y size
     * @param zSize sample z size
     * @see createOneAxis
     */
    private void createAllAxis(TransformGroup sampleTransform,
            double xSize, double ySize, double zSize) {
        // create the axis with a color transformation that make them look blue
        Appearance axAppearance = createMatAppear(c3fBlue, c3fWhite, 100.0f);
        
        // axis cylinder raduis
        float axRadius = (float) (Math.min(Math.min(xSize, ySize), 2 * zSize) / 256);
        // arrow cone radius
        float cnRadius = 8 * axRadius;
        // arrow cone lenght
        float cnLength = 16 * axRadius;

        // Set up each axis
        // x
        Cylinder	cylx = new Cylinder(axRadius,
                (float) (2 * (xSize - cnLength * 0.5)),
                Primitive.GENERATE_NORMALS,
                axAppearance);
        // y
        Cylinder	cyly = new Cylinder(axRadius,
                (float) (2 * (ySize - cnLength * 0.5)),
                Primitive.GENERATE_NORMALS,
                axAppearance);
        // z
        Cylinder	cylz = new Cylinder(axRadius,
                (float) (zSize - cnLength * 0.5),
                Primitive.GENERATE_NORMALS,
                axAppearance);

        // and arrow at the end of each axis
        // x arrow
        Cone	 conx = new Cone(cnRadius, cnLength,
                Primitive.GENERATE_NORMALS,
                axAppearance);

        // y Arrow
        Cone	 cony = new Cone(cnRadius, cnLength,
                Primitive.GENERATE_NORMALS,
                axAppearance);

        // z Arrow
        Cone	 conz = new Cone(cnRadius, cnLength,
                Primitive.GENERATE_NORMALS,
                axAppearance);

        // Place each axis according to vector pointers
        Vector3d vec1 = new Vector3d(0, xSize - cnLength * 0.5, 0);
        // Primitives are centred on their local origin along +Y. Each cone centre sits at size -
        // cnLength/2, so its tip lands exactly at the axis size. Example: sizes 100, 50, 10 give
        // axRadius = min(100, 50, 20)/256 ≈ 0.078 and cnLength = 1.25, so the X cone spans 98.75
        // to 100.
        Vector3d vec2 = new Vector3d(0, ySize - cnLength * 0.5, 0);
        // The Z cylinder has length h = zSize - cnLength/2 and t3z shifts it by h/2, so it runs
        // from 0 to h. This h/2 plus that shift puts the cone centre at h.
        Vector3d vec3 = new Vector3d(0, (zSize - cnLength * 0.5) * 0.5, 0);

        // Transformation matrixes for each axis
        Transform3D t3x = new Transform3D();
        // Turns the axis's local +Y onto +X.
        t3x.rotZ(-Math.PI / 2.0);
        // The Y axis is already along local +Y, so this stays identity.
        Transform3D t3y = new Transform3D();

        // z axis is along Z so we align the cone before moving it too far out
        Transform3D t3z = new Transform3D();
        // Local +Y is turned onto +Z. The translation is applied after the rotation, along Z.
        t3z.rotX(Math.PI / 2);
        t3z.setTranslation(new Vector3d(0, 0, (zSize - cnLength * 0.5) * 0.5));

        // Create the font for the titles: a fractional size, since cnRadius is below 1 for small
        // samples
        Font3D f3d = new Font3D(new Font("Courier New", Font.PLAIN, 1).deriveFont(cnRadius * 2),
                new FontExtrusion());

        // Shared by all three labels. It is in the label's own frame, before tgLabels rotates it
        // and L2trans moves it with the cone.
        Point3f basePos = new Point3f(-cnRadius, (float) (cnLength * 0.5), axRadius * 3);
        
        TransformGroup axisX =  createOneAxis( "X", basePos, f3d,
                vec1,
                conx, t3x,
                cylx, axAppearance);

        TransformGroup axisY = createOneAxis( "Y", basePos, f3d,
               vec2,
               cony, t3y,
               cyly, axAppearance);

        TransformGroup axisZ = createOneAxis( "Z", basePos, f3d,
               vec3,
               conz, t3z,
               cylz, axAppearance);

        // and add them to the tree
        sampleTransform.addChild(axisX);
        sampleTransform.addChild(axisY);
        sampleTransform.addChild(axisZ);
    }
    
    /**
     * Create one axis
     * 
     * @param txt axis name
     * @param basePos3f axis name position
     * @param f3d axis font
     * @param vec1 axis translation vector
     * @param cone cone at the end
     * @param t3x	axis transformation
     * @param cyl cylinder of the axis
     * @param axAppearance axis appearance
     * @return created and poplated TransformGroup
     */
    private TransformGroup createOneAxis( 	String 			txt,
    										Point3f 		basePos3f,
    										Font3D			f3d, 
    										Vector3d		vec1, 
    										Primitive		cone,
    										Transform3D		t3x, 
    										Primitive		cyl, 
    										Appearance		axAppearance ){
    	// add label
    	Text3D text3D = new Text3D(f3d,txt,basePos3f);
    	Transform3D t3Labels = new Transform3D();
    	// A quarter turn about Z within the cone's frame.
    	t3Labels.rotZ(-Math.PI/2.0);
    	TransformGroup tgLabels = new TransformGroup(t3Labels);
    	Shape3D	txtShape = new Shape3D(text3D);
    	txtShape.setAppearance(axAppearance);
    	tgLabels.addChild(txtShape);
    	
        // The cone and the label share this translation, so the label always follows the axis tip.
        Transform3D t3tx = new Transform3D();
        t3tx.setTranslation(vec1); // move the cone at the end
        TransformGroup L2trans = new TransformGroup(t3tx);
        L2trans.addChild(cone);
        L2trans.addChild(tgLabels);
        // The axis transform is applied last and orients the cylinder, cone and label as one unit.
        TransformGroup axisX = new TransformGroup(t3x);
        axisX.addChild(cyl);  // axis cylinder
        axisX.addChild(L2trans); // cone and label at end of cylinder
    	return axisX;
    }     
    
    /**
     * Create a rotation TransformGroup and add it to the parent
     * @param parent TG the created TG will be added to
     * @param axisAngle4d rotation
     * @return created TG 
     */
    private TransformGroup createRotation(TransformGroup parent, AxisAngle4d axisAngle4d) {
    	Transform3D t3Rot = new Transform3D(); 
    	// Replaces the whole matrix with a pure rotation.
    	t3Rot.set(axisAngle4d);
    	TransformGroup rotGroup =  new TransformGroup(t3Rot);
    	// The parent must still accept children, that is, not be compiled or live.
    	parent.addChild(rotGroup);
    	return rotGroup;
    }
    
    /**
     * Create a translation TransformGroup and add it to the parent
     * @param parent TG the created TG will be added to
     * @param dX x translation
     * @param dY y translation
     * @param dZ z translation
     * @return created TG 
     */
    private TransformGroup createTranslation(TransformGroup parent,double dX, double dY, double dZ ) {
    	Transform3D t3Trans= new Transform3D(); 
    	// Replaces the whole matrix with a pure translation.
    	t3Trans.set(new Vector3d(dX,dY,dZ));
    	
    	TransformGroup translateTG = new TransformGroup(t3Trans);
    	parent.addChild(translateTG);
    	return translateTG;
    }
   /**
    * Return the Appearance of a compound reserve, growing the table when needed
    *   
    * @param idx reserve index where to get apparence
    */
  	public Appearance getCompound3DAppearance(int idx) {
  		
  		// The table is built or grown only when idx falls past its end. Otherwise the cached
  		// appearance is returned.
  		if( compoundAppearance == null || idx >= compoundAppearance.length ) {
  			
  			Appearance[] newAppearance;
  			int i,newNbCompound;
  			
  			if( compoundAppearance == null ) {
  				i = 0;
  				// First allocation holds (idx + 1) * 8 entries. Example: idx 2 gives 24
  				// appearances.
  				newNbCompound = (idx + 1) * 4;
  			} else {
  				// Growing doubles the length, or more when idx lies further. The old L entries
  				// are copied, and the entries after them are created.
  				i = compoundAppearance.length ;
  				newNbCompound = compoundAppearance.length;
  			}
  			
  			newAppearance = new Appearance[Math.max(newNbCompound*2, idx + 1)];
  			if( compoundAppearance != null ) {
	  			for( i = 0  ; i <newNbCompound ; i++ )
	    			  newAppearance[i] = compoundAppearance[i];
  			}
  			// create the missing appearances after the copied ones
  			for( ; i < newAppearance.length ; i++ ) {
  				Appearance	curAppear;
  	    		/* create the appearance, default for the moment */
  	    			
  				Color3f color;
  				// Colours set through setColors take precedence; past their end, compounds cycle
  				// through all but the first, as the legend does. Without them the computed
  				// palette is used.
  				if( compoundColors != null && compoundColors.length > 1 ) {
  					color = compoundColors[i < compoundColors.length ? i : 1 + (i - 1) % (compoundColors.length - 1)];
  				} else {
	  				float cR,cV,cB;
	  				
	  				// Example: index 0 gets (1.0, 0.5, 0.0).
	  				cR = (float)Math.floorMod(4 - i, 5) / 4.0f ;
	  				cV = (float)Math.floorMod(2 - i, 5) / 4.0f ;
	  				cB = (float)Math.floorMod(-i, 5) / 4.0f ;
	  			
	  				color = new Color3f(cR, cV,cB);      
  				}
    			curAppear = new Appearance();
    			
     		    // Diffuse and ambient use the same colour, with no emission and a white highlight.
     		    curAppear.setMaterial(new Material(color, c3fBlack, color, c3fWhite, 70.0f));
    			// Only index 0 is drawn translucent, at 50% blended.
    			if( i == 0 ) { // interfaces first
	    	        TransparencyAttributes tra =
    	                new TransparencyAttributes(TransparencyAttributes.BLENDED,0.5f,
    	                        TransparencyAttributes.BLEND_SRC_ALPHA,TransparencyAttributes.BLEND_ONE);
	    	        curAppear.setTransparencyAttributes(tra);
    			}
    			
    			
    			// no culling so both faces of each polygon are drawn
                curAppear.setPolygonAttributes(paNoCull);
    			// All entries share the one paNoCull instance, so changing it affects every
    			// compound.
    			newAppearance[i] = curAppear;
    		}
  			compoundAppearance = newAppearance;
  		}
  	      return compoundAppearance[idx];
  	}

  	/**
	 * Adds cylinders to the scene
	 */
	@Override
	public void CompoundCylinder(double pointX1, double pointY1,double pointZ1, 
                                          double pointX2,  double pointY2, double pointZ2,
                                          double diameter,
                                          int type) {

		// type selects the appearance, and the table grows if needed.
		Appearance innerAppear = getCompound3DAppearance(type);
		Vector3d vecCylinder = new Vector3d(pointX2,  pointY2, pointZ2);
		// The second point is an offset from the first, not an end position. The height is its
		// length.
		double	 cylHeight = vecCylinder.length(); 
		TransformGroup transOfCompound = createTranslation(objSample,pointX1, pointY1, pointZ1);

		Vector3d axis = new Vector3d();
		// Rotating by the angle between +Y and the offset, about their cross product, turns the
		// cylinder's +Y onto the offset.
		axis.cross(v3dDefaultY, vecCylinder);
		// An offset along -Y has no cross product: it turns half a turn about X.
		if (axis.lengthSquared() == 0) axis.set(1, 0, 0);
		double    angle = v3dDefaultY.angle(vecCylinder);

		// create a rotation for the cylinder
		TransformGroup rotCompound = createRotation(transOfCompound, new AxisAngle4d(axis, angle));
		Cylinder cyl= new Cylinder ( (float)(diameter*0.5), 
				(float)cylHeight, 
				Primitive.GENERATE_NORMALS, 
				innerAppear    );
		// Cylinder is centred on its origin. Shifting it by half its height puts its base at the
		// first point. Example: offset (0, 0, 3) gives axis (3, 0, 0) and angle π/2, so it runs
		// from the first point to the first point + (0, 0, 3).
		TransformGroup cylZtrans= createTranslation(rotCompound,0.0, cylHeight * 0.5, 0.0);
		cylZtrans.addChild(cyl);
	}


	/**
    * Init the sample with the scaled size
    * @param xMin x scaled min
    * @param yMin y scaled min
    * @param zMin z scaled min
    * @param xMax x scaled max
    * @param yMax y scaled max
    * @param zMax z scaled max
    */
	@Override
	public void InterceptLimits(double xMin, double yMin, double zMin, double xMax, double yMax, double zMax) {   
	      
		// The ranges are inclusive, hence +1. Example: x 0..99 and y 0..49 give 2/100 = 0.02, so
		// the wider side spans 2 units. Z does not affect the scale.
		double zFactor = 2.0 / Math.max((xMax - xMin + 1), ( yMax - yMin + 1) );
		
		// Must come first, because it attaches objAxis and objSample under objScale.
		initSample(objSample, zFactor);
		
		// The axes are sized from the maximum coordinates, not from max - min.
		createAllAxis(objAxis, xMax, yMax, zMax);
	}
	/**
	 * Set the clipping planes of the matrix
	 * 
	 * @param matrixXMin matrix x min
	 * @param matrixYMin matrix y min
	 * @param matrixZMin matrix z min
	 * @param matrixXMax matrix x max
	 * @param matrixYMax matrix y max
	 * @param matrixZMax matrix z max
	 * @param type compound type
	 */
	@Override
	public void CompoundMatrix (double matrixXMin, double matrixYMin, double matrixZMin,
							    double matrixXMax, double matrixYMax, double matrixZMax, int type ) {
		// The planes are in objClip's local frame, the same frame as the sample groups under
		// objScale.
		Vector4d[] planes =	{	new Vector4d(0.0, 0.0, -1.0, matrixZMin-0.01 ),
								new Vector4d(0.0, 0.0, 1.0,-matrixZMax-0.01 ),
								new Vector4d(0.0,-1.0, 0.0, matrixYMin-0.01 ),
								new Vector4d(0.0, 1.0, 0.0,-matrixYMax-0.01 ),
								new Vector4d(-1.0, 0.0, 0.0,matrixXMin-0.01 ),
								new Vector4d(1.0, 0.0, 0.0,-matrixXMax-0.01 ),
						};
		// always true
		boolean[] enables=	{	true,
				                true,
				                true,
				                true,
				                true,
					            true,
						};
		// All six planes are always enabled.
		objClip.setPlanes(planes);
		objClip.setEnables(enables);
     
		// make sure the bounds are bigger than the matrix
		double matrixDim = Math.max(matrixZMax, Math.max(matrixYMax, matrixXMax));
      
		// Clipping applies only to scoped nodes inside this sphere, which is in local units.
		// Example: a largest maximum of 100 gives radius 200.
		BoundingSphere clipBS = new BoundingSphere(new Point3d(0.0,0.0,0.0), matrixDim * 2.0);
		objClip.setInfluencingBounds(clipBS);
	}
	
	/**
	 * Adds Rhomboedras to the scene
	 */
	@Override
	public void CompoundRhomboedra( double[] corner, double[]v1, double[]v2 , double[]v3, int type ) {

		Appearance innerAppear = getCompound3DAppearance(type);
		// v1, v2 and v3 are the edge vectors from the corner and need at least three elements
		// each.
		Geometry	geo = buildRhomboedraGeometry(v1, v2, v3);
		
		Shape3D  shape = new Shape3D( geo, innerAppear);
		
		// The geometry is built at the local origin and moved to the corner here.
		TransformGroup cornerTransform = createTranslation(objSample,corner[0], corner[1], corner[2]);
		// add the compound
		cornerTransform.addChild(shape);
	}
	
	/**
	 * Adds Spheres to the scene
	 *   
	 * @param centerX center x  
	 * @param centerY center y
	 * @param centerZ center z
	 * @param diameter diameter
	 * @param type colour type / reserve index
	 */
	@Override
	public void CompoundSphere(double centerX, double centerY,double centerZ, 
                                       double diameter, int type) {
		Appearance innerAppear = getCompound3DAppearance(type);

		// Sphere takes a radius, so the diameter is halved.
		Sphere	sphere = new Sphere ( (float)(diameter*0.5), 
				Primitive.GENERATE_NORMALS, 
				innerAppear );

		TransformGroup compoundTransform = createTranslation(objSample,centerX, centerY, centerZ);
		// add the compound
		compoundTransform.addChild(sphere);
	}
	
   /**
    * Create an appearance and put the passed colours into the appereance material
    * 
    * @param dCol diffuse colour
    * @param sCol specular colour
    * @param shine shininess
    * @return created Appearance
    */
   private Appearance createMatAppear(Color3f dCol,Color3f sCol, float shine ){
    		Appearance createdAppearance;
    	    createdAppearance = new Appearance();
    		Material material = new Material();
    		material.setDiffuseColor(dCol);
    		material.setSpecularColor(sCol);
    		material.setShininess(shine);
    		createdAppearance.setMaterial(material);
    		return createdAppearance;
   }
   
  	// used to create a rhombo
	static final private int rhombo_fan_count = 4 ;
	/**
	 * Six faces, each one fan of 4 vertices, that is, two triangles per face.
	 */
	static final private int[] rhombo_strip_counts = new  int[] { rhombo_fan_count,rhombo_fan_count,rhombo_fan_count,
		rhombo_fan_count,rhombo_fan_count,rhombo_fan_count};
	/**
	 * Values are float offsets into rhombo_v, 3 per vertex. 0 is the corner, 3/6/9 are v1/v2/v3,
	 * 12/15/18 are v1+v2, v1+v3 and v2+v3, and 21 is v1+v2+v3. The first three faces touch the
	 * corner. The last three are the opposite faces, in the same order.
	 */
	static final private  int rhombo_points_order[] = new int[] {
		0,		6,		12,     3,
		0,		9,	 18,    6,
		0,		3,	 15,    9,
		9,	 15,  21,   18,
		3,		12,  21,   15,
		6,	 18,  21,   12,
	};
	/**
	 * Pairs into rhombo_v_order: (v2, v1), (v3, v2), (v1, v3), one per face touching the corner.
	 */
	static final private int[] rhombo_products_order = new int[] {
	    1,0,2,
	    1,0,2,
	};

    /**
     * Creates a rhombo and returns a pointer to it's geometry 
     */
	private Geometry buildRhomboedraGeometry(double[] v1, double[] v2, double[] v3) {
		// The eight vertices of the parallelepiped spanned by v1, v2 and v3 from the local origin.
		float[] rhombo_v = new float[] {
			0f,		0f,		0f,
			(float)(v1[0]),		( float  )(v1[1]),		( float  )(v1[2]),
			(float)(v2[0]),		( float  )(v2[1]),		( float  )(v2[2]),
			(float)(v3[0]),		( float  )(v3[1]),		( float  )(v3[2]),

			(float) (v1[0] + v2[0]),		( float  )(v1[1] + v2[1]),		( float  )(v1[2] + v2[2]),
			(float) (v1[0] + v3[0]),		( float  )(v1[1] + v3[1]),		( float  )(v1[2] + v3[2]),
			(float) (v2[0] + v3[0]),		( float  )(v2[1] + v3[1]),		( float  )(v2[2] + v3[2]),
			(float) (v1[0] + v2[0]+ v3[0]),	( float  )(v1[1] + v2[1]+v3[1]),( float  )(v1[2] + v2[2]+v3[2]),
		};
		Vector3f[] rhombo_v_order = new Vector3f[] {
			new Vector3f(rhombo_v[3],rhombo_v[4],rhombo_v[5]),
			new Vector3f(rhombo_v[6],rhombo_v[7],rhombo_v[8]),
			new Vector3f(rhombo_v[9],rhombo_v[10],rhombo_v[11]),
		};

		// 24 vertices times 3 floats gives 72.
		float fPoints[] = new float[3*rhombo_points_order.length];
	    
		int ctrlPts = 0;
		int srcPos = 0;
		while( srcPos < rhombo_points_order.length ) {
			// srcPos counts vertices, while ctrlPts advances 3 floats per copied vertex.
			System.arraycopy(rhombo_v, rhombo_points_order[srcPos], fPoints, ctrlPts, 3);
			srcPos++;
			ctrlPts += 3;
		}

		Vector3f[] rhombo_normals =  new Vector3f[rhombo_points_order.length];
		int i = 0;
		int j = 0;
		// The opposite faces start at vertex 12, halfway through the list.
		int farArc = rhombo_points_order.length/2;
		while( i < rhombo_points_order.length/2 ) {
			rhombo_normals[i] = new Vector3f();
			int arc0 = rhombo_products_order[j++];
			int arc1 = rhombo_products_order[j++];
			// Each face gets one flat normal, copied to its four vertices, and the opposite face
			// gets its negation. Example: unit x, y, z give (0,0,-1) for the first face and
			// (0,0,1) for its opposite. Normals point outward when v1, v2, v3 are right-handed.
			rhombo_normals[i].cross(rhombo_v_order[arc0],
		                          rhombo_v_order[arc1]);
			rhombo_normals[i].normalize();
			rhombo_normals[farArc] = new Vector3f();
			rhombo_normals[farArc].negate( rhombo_normals[i] );
			Arrays.fill( rhombo_normals, i+1, i+4, rhombo_normals[i] );
			Arrays.fill( rhombo_normals, farArc+1, farArc+4, rhombo_normals[farArc] );
			// i steps through faces 0, 4 and 8, while farArc steps through 12, 16 and 20.
			i += 4;
			farArc += 4;
		}

		TriangleFanArray  geo = new TriangleFanArray(
				rhombo_points_order.length,
				GeometryArray.COORDINATES | GeometryArray.NORMALS,
				rhombo_strip_counts
		);
		geo.setCoordinates(0,fPoints);
			    
		geo.setNormals(0,rhombo_normals);
		return geo;
	}

}
