/*
 * Point in a fixed number of dimensions, backed by a double array, with Euclidean length and
 * distance.
 */
package cz.zenvovan.fulltext.clustering;

public class LinearVector implements Vector {
  
  protected int dimension;
  protected double[] position;
  
  /**
   * Keeps the given array itself, so later writes to it change the vector.
   */
  public LinearVector(double[] pos){
    this.dimension = pos.length;
    this.position = pos;
  }

  public double size() {
    double sum = 0;
    for (int i = 0; i < dimension; i++) {
      double pos = position[i];
      sum = sum + (pos*pos);
    }
    return Math.sqrt(sum);
  }

  /**
   * Casts the argument and walks this vector's dimension, so the other needs at least as many
   * components; (0,0) to (3,4) gives 5.
   */
  public double distance(Vector v) {
    LinearVector lv = (LinearVector) v;
    double sum = 0;
    for (int i = 0; i < dimension; i++) {
      double delta = position[i]-lv.position[i];
      sum = sum + (delta*delta);
    }
    return Math.sqrt(sum);
  }
  
  public int getDimension(){
    return dimension;
  }
  
  public double getPosition(int i){
    return position[i];
  }
  
  public String toString(){
  	StringBuffer sb = new StringBuffer();
  	sb.append("[ ");
  	for (int i = 0; i < getDimension(); i++) {
		sb.append(" ").append(getPosition(i));
	}
    sb.append(" ]");
  	return sb.toString();
  }


}
