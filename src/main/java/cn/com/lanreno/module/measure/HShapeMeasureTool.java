/*
 * A shape tool for measure objects that shows the platform's measure cursor. When creation
 * finishes, it adds the object through a command, which is executed first and then stored in the
 * document's history.
 */
package cn.com.lanreno.module.measure;

import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HPlatformFactory;
import cn.com.lanreno.framework.HShapeTool;

/**
 * 测量绘制工具
 */
public class HShapeMeasureTool extends HShapeTool
{

    /**
     * 构造函数
     * @param object 测量对象
     */
    public HShapeMeasureTool(HMeasureObj object)
    {
        super(object);
        cursor = HPlatformFactory.getInstance().createMeasureToolCursor();
    }
  
    protected void finishObjectCreation(HDocument document)
    {
        HAddMeasureObjCommand addCommand = new HAddMeasureObjCommand((HMeasureObj)object);
        addCommand.execute(document);
        document.addCommandToHistroy(addCommand);
    }
}
