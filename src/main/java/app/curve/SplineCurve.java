package app.curve;

import app.axis.GridView;
import app.format.Point2;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SplineCurve extends Effect
{
//visual parameters
	private int arrowSize=8;

//displayed values
	private float labelValue=0.0f;		//length of curve in world units

//general
	public static int sampleCount=16;	//number of points when smoothing curve
	public static int defaultNumber=1;
	/**
	 * Only KIND_CURVE uses the middle control point. Lines and arrows keep points[1] null.
	 */
	public static int KIND_LINE	=0;
	public static int KIND_CURVE	=1;
	public static int KIND_ARROW	=2;
	private int kind=KIND_LINE;

//points used
	public Point2[] points=new Point2[3];			//(world coordinates)

//transient
	public Point[] curvePoints=null;			//sampled curve points (pixel screen coords)

//synced with GUI Controls
	public boolean arrowAtEnd=true, arrowAtStart=false, displayValue=false;

//-----------------------------------------------------------------------------------------------
//  I N S T A N C E   C R E A T I O N
//-----------------------------------------------------------------------------------------------

 //create empty spline curve definition
	public SplineCurve()
	 {flags=defaultNumber;}
	public SplineCurve(Drill owner)
	 {super(owner); flags=defaultNumber;}

 //create copy
	public SplineCurve(SplineCurve source)
	 {
		this();
		super.kind=((Effect)source).kind; kind=source.kind;
		points[0]=new Point2(source.points[0]);
		// The control point may be null for lines and arrows. Both ends are assumed set.
		if (source.points[1]!=null) points[1]=new Point2(source.points[1]);
		points[2]=new Point2(source.points[2]);
		arrowAtEnd=source.arrowAtEnd;
		arrowAtStart=source.arrowAtStart;
		displayValue=source.displayValue;
	 }

 //create new curve points block
	public SplineCurve(Drill owner,Point2 p0,GridView screen)
	 {
		this(owner); setPointAt(0,p0,screen);
	 }

 //read curve from stream
	public SplineCurve(Drill owner,DataInputStream is) throws IOException
	 {
  //read spline type
		this(owner);
		super.kind=is.readShort();
		kind=is.readByte();
		points[0]=new Point2(is.readFloat(),is.readFloat());
		// The control point is only present in the stream for curves. The writer emits it whenever
		// kind is KIND_CURVE, using the midpoint when no control point is set.
		if (kind==KIND_CURVE)
			points[1]=new Point2(is.readFloat(),is.readFloat());
		points[2]=new Point2(is.readFloat(),is.readFloat());

		arrowAtEnd=is.readBoolean();
		arrowAtStart=is.readBoolean();
		displayValue=is.readBoolean();
	 }

 //test if two curves are equal
	@Override
	public boolean sameAs(Effect eff0)
	 {
		if (!super.sameAs(eff0)) return false;
		SplineCurve eff=(SplineCurve)eff0;

		if (kind!=eff.kind) return false;
		if (!points[0].isEqualTo(eff.points[0])) return false;
		if (points[1]==null)
		 {if (eff.points[1]!=null) return false;}
		else
		 {if (!points[1].isEqualTo(eff.points[1])) return false;}
		if (points[2]==null)
		 {if (eff.points[2]!=null) return false;}
		else
		 {if (!points[2].isEqualTo(eff.points[2])) return false;}

		if (arrowAtEnd!=eff.arrowAtEnd) return false;
		if (arrowAtStart!=eff.arrowAtStart) return false;
		if (displayValue!=eff.displayValue) return false;

		return true;
	 }

//-----------------------------------------------------------------------------------------------
// W R I T E
//-----------------------------------------------------------------------------------------------

 //save spline data
	@Override
	public void write(DataOutputStream os) throws IOException
	 {
  //write spline type
		os.writeByte(flags);
		os.writeShort(super.kind);
		os.writeByte(kind);
		os.writeFloat(points[0].x); os.writeFloat(points[0].y);
		if (kind==KIND_CURVE)
		 {
			Point2 c=points[1]!=null ? points[1] : new Point2(points[0].x+(points[2].x-points[0].x)/2.0f,points[0].y+(points[2].y-points[0].y)/2.0f);
			os.writeFloat(c.x); os.writeFloat(c.y);
		 }
		os.writeFloat(points[2].x); os.writeFloat(points[2].y);

		os.writeBoolean(arrowAtEnd);
		os.writeBoolean(arrowAtStart);
		os.writeBoolean(displayValue);
	 }

 //return length of block
	@Override
	public int getHeaderSize ()
	 {
		// The size is type(1)+id(2)+kind(1)+start(8)+end(8)+three flags(3)=23. The control point
		// adds 8, giving 31.
		if (kind==KIND_CURVE)	//arc
			return 31;
		else					//line
			return 23;
	 }

 //clone into new instance
	@Override
	public Object clone()
	 {
		SplineCurve result=new SplineCurve();
		for(int i=0;i<3;i++)
			if (points[i]==null)
				result.points[i]=null;
			else
				result.points[i]=new Point2(points[i]);

		if (curvePoints!=null)
		 {
			// Only sampleCount entries are copied. The buffer is assumed to be exactly that long.
			result.curvePoints=new Point[sampleCount];
			for(int i=0;i<sampleCount;i++)
				if (curvePoints[i]==null)
					result.curvePoints[i]=null;
				else
					result.curvePoints[i]=new Point(curvePoints[i]);
		 }

		result.kind=kind;  ((Effect)result).kind=super.kind;
		result.arrowAtEnd=arrowAtEnd;
		result.arrowAtStart=arrowAtStart;
		result.displayValue=displayValue;
		result.labelValue=labelValue;

		return result;
	 }

//-----------------------------------------------------------------------------------------------
// A C C E S S   M E T H O D S
//-----------------------------------------------------------------------------------------------

 //set point to specified value
	public void setPointAt(int index,Point2 value,GridView screen)
	 {
		if (value==null)
			points[index]=null;
		else
			points[index]=new Point2(value);
		// The arrow size follows the zoom at the time the start point was set. For example, ppu_x
		// 10 gives 14 pixels.
		if (index==0) arrowSize=new Float(screen.pixelsPerUnitX*1.4f).intValue();
		sampleSpline(screen);  //generate new shape	if any of the points have changed
	 }

 //change curve type
	public void setKind(int newkind,GridView screen)
	 {
		kind=newkind;

  //kill 'control' point
		if (newkind==KIND_LINE | newkind==KIND_ARROW)
			setPointAt(1,null,screen);

  //create 'control' point
		if (newkind==KIND_CURVE && points[2]!=null)
		 {
			// The new control point is the midpoint of start and end. For example, (0,0) and (4,2)
			// give (2,1).
			float x=points[0].x+(points[2].x-points[0].x)/2.0f;
			float y=points[0].y+(points[2].y-points[0].y)/2.0f;
			setPointAt(1,new Point2(x,y),screen);
		 }
	 }
	public int getCurveKind()
	 {return kind;}

//-----------------------------------------------------------------------------------------------
//	S P L I N E   I M P L E M E N T A T I O N
//-----------------------------------------------------------------------------------------------

 //allocate buffer for sampled points
	@Override
	public void applyTo(GridView screen)
	 {
		if (curvePoints==null)
			curvePoints=new Point[sampleCount];
		sampleSpline(screen);
	 }

 //drop sampled points
	@Override
	public void reset()
	 {curvePoints=null;}

//-----------------------------------------------------------------------------------------------
//	D R A W   S P L I N E
//-----------------------------------------------------------------------------------------------

 //draw arrows along the line
	private void drawArrowHead(Graphics handle,int index,int nextIndex)
	 {
  //get pixel preceding the point
		if (curvePoints==null) return;
		if (curvePoints[nextIndex]==null | curvePoints[index]==null) return;

  //arrow handle at circle (half-angle pi/14)
		float dx=curvePoints[nextIndex].x-curvePoints[index].x;
		float dy=curvePoints[nextIndex].y-curvePoints[index].y;
		// 0.2244 rad is pi/14, the half-angle of the head. The arguments are passed as
		// atan2(dx,dy), so sin gives the x offset and cos the y offset.
		double angle=Math.atan2(dx,dy)+0.2243994752564138;
		double nx=curvePoints[index].x+Math.sin(angle)*arrowSize;
		double ny=curvePoints[index].y+Math.cos(angle)*arrowSize;
		int anx=new Double(nx).intValue(),
			 any=new Double(ny).intValue();
		handle.drawLine(curvePoints[index].x,curvePoints[index].y,anx,any);

  //arrow handle at circle
		angle=Math.atan2(dx,dy)-0.2243994752564138;
		nx=curvePoints[index].x+Math.sin(angle)*arrowSize;
		ny=curvePoints[index].y+Math.cos(angle)*arrowSize;
		int bnx=new Double(nx).intValue(),
			 bny=new Double(ny).intValue();
		handle.drawLine(curvePoints[index].x,curvePoints[index].y,bnx,bny);

  //arrow base
		handle.drawLine(anx,any,bnx,bny);
	 }

 //solve tridiagonal matrix
	private void solveTridiagonal(int [] e,double [] d,double [] c)
	 {
		// This is forward elimination on a 3x3 tridiagonal system. Here e is the off-diagonal, d
		// the diagonal, and c the right-hand side, which is overwritten with the solution.
		for(int i=1;i<=2;i++)
		 {
			double m=e[i-1]/d[i-1];
			d[i]=d[i]-m*e[i-1];
			c[i]=c[i]-m*c[i-1];
		 }
		c[2]=c[2]/d[2];

  //back
		for(int i=0;i<=1;i++)
			c[2-i]=(c[2-i]-e[2-i]*c[3-i])/d[2-i];
	 }

 //compute second differences of the control points along one axis
	private void buildSpline(char axis,double [] acc)
	 {
		double [] c=new double[sampleCount];
		int [] e=new int[sampleCount];

  //first column
		c[0]=1;
		e[0]=0;
		acc[0]=0f;

  //second column
		c[1]=4; e[1]=1;
		float x0=points[0].x;
		float x1=points[1].x;
		float x2=points[2].x;

		if (axis=='x')
			acc[1]=6.0*((double)(x2-x1)-(x1-x0));
		else
			acc[1]=6.0*((double)(points[2].y-points[1].y)-(points[1].y-points[0].y));

  //third column
		c[2]=1; e[1]=0;
		acc[2]=0f;
		solveTridiagonal(e,c,acc);
	 }

 //estimate y(x) on spline for paretoX
	private float evalSpline(int along,double [] secDiff,double paretoX)
	 {
   //determine spline bounding points
		double sx=0,sy=0;
		int index=1;
		// paretoX runs from 0 to 2. Values below 1 evaluate the first segment with t=paretoX, the
		// rest evaluate the second with t=paretoX-1.
		double t=paretoX-1;		//position within the second segment
		if (t<0) {index=0; t=paretoX-index;}

  //adjust to spline start/end
		Point2 pK0=points[index],pKm=points[index+1];

		double a=t*(secDiff[index+1]-secDiff[index])/6+secDiff[index]*0.5,
			   b=(2*secDiff[index]+secDiff[index+1])/6;

  //compute resulting coordinate
		double result=(along==(int)'x')
			? (t*(a*t+(pKm.x-pK0.x)-b)+pK0.x)
			: (t*(a*t+(pKm.y-pK0.y)-b)+pK0.y);
		return new Float(result).floatValue();
	 }

 //draw straight line between points (used for curves w/o 'control' point)
	private void sampleLine(GridView screen)
	 {
		curvePoints=new Point[sampleCount];
		// With 16 samples there are 15 equal steps, so the first sample is the start point and the
		// last is the end point.
		float step=sampleCount-1;	//length of the arc

  //update sampled points (floating-point world coordinates)
		for(int i=0;i<sampleCount;i++)
		 {
			float x=points[0].x+(points[2].x-points[0].x)/step*i;
			float y=points[0].y+(points[2].y-points[0].y)/step*i;

  //screen locations (integer pixel coordinates)
			curvePoints[i]=screen.toScreen(new Point2(x,y));
		 }
		// The length is measured in world coordinates and converted to display units.
		labelValue=screen.toUnits(points[0].distance(points[2]));
	 }

 //sample the spline through the three control points
	public void sampleSpline(GridView screen)
	 {
  //not both points set
		if (points[2]==null) return;

  //straight line
		if (points[1]==null)
		 {
			sampleLine(screen); return;
		 }

  //create array
		curvePoints=new Point[sampleCount];
		int pointCount=3;		//number of control points
		double paretoX=0;
		// The step is 2/15 for 16 samples, so paretoX spans 0 to 2 across the two segments.
		double xDiff=(double)(pointCount-1)/(sampleCount-1);

  //for each dimension compute second order differences
		double [] secDiffX=new double[sampleCount];
		double [] secDiffY=new double[sampleCount];
		buildSpline('x',secDiffX);
		buildSpline('y',secDiffY);

  //compute new points
		labelValue=0;
		Point2 p0=null;
		for(int i=1;i<sampleCount+1;i++,paretoX+=xDiff)
		 {
			Point2 p1=new Point2(0.0f,0.0f);

  //compute floating-point world coordinates
			p1.x=evalSpline((int)'x',secDiffX,paretoX);
			p1.y=evalSpline((int)'y',secDiffY,paretoX);
			// The length is summed over the sampled chords in world coordinates, then converted to
			// units after the loop.
			if (p0!=null) labelValue+=p0.distance(p1);
			p0=p1;

  //screen locations (integer pixel coordinates)
			curvePoints[i-1]=screen.toScreen(p1);
		 }

		labelValue=screen.toUnits(labelValue);
	 }

//-----------------------------------------------------------------------------------------------
//	P A I N T   C U R V E
//-----------------------------------------------------------------------------------------------

 //draw on top-most layer
	@Override
	public void paintOnLayer(Graphics handle,PageList mt,GridView screen)
	 {paint(handle,screen);}

 //draw curve on input handle
	@Override
	public void paint(Graphics handle,GridView screen)
	 {
  //not visible
		if (!isVisible()) return;

  //not both points set
		if (curvePoints==null) sampleSpline(screen);
		// This is still null when the end point is unset, so nothing is drawn.
		if (curvePoints==null) return;

  //lines
		for(int i=0;i<sampleCount-1;i++)
			handle.drawLine(curvePoints[i].x,curvePoints[i].y,curvePoints[i+1].x,curvePoints[i+1].y);

  //endpoint decorations
		if (arrowAtEnd) drawArrowHead(handle,sampleCount-1,sampleCount-2);
		if (arrowAtStart) drawArrowHead(handle,0,1);

  //write spline value in the middle
		if (displayValue)
		 {
			handle.setFont(new Font("Dialog",Font.PLAIN,11));
			String lenString=new Float(labelValue).toString();
			if (lenString.length()>5) lenString=lenString.substring(0,5);
			FontMetrics fm=handle.getFontMetrics();
			int len=fm.stringWidth(lenString)/2;
			handle.setColor(Color.black);
			// Sample 8 is treated as the middle of the curve, which assumes sampleCount stays at
			// 16 or more.
			handle.drawString(lenString,curvePoints[8].x-len,curvePoints[8].y);
		 }

  //circle
		if (kind==KIND_ARROW)
		 {
			// Arrow kind marks its start with a cross half the arrow size wide.
			int size=arrowSize/2;
			handle.drawLine(curvePoints[0].x-size,curvePoints[0].y,curvePoints[0].x+size,curvePoints[0].y);
			handle.drawLine(curvePoints[0].x,curvePoints[0].y-size,curvePoints[0].x,curvePoints[0].y+size);
		 }
	 }
}
