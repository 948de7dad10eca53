/*
 * Floating layer with an empty prolog and epilog, so only the hidden div and body appear.
 */
package cz.zenvovan.jobpool.tags.html;

public class DemoLayerTag extends FloatingLayerTag
{

   public DemoLayerTag()
   {
   }

   public String getPrologCode()
   {
      return "";
   }

   public String getEpilogCode()
   {
      return "";
   }
}
