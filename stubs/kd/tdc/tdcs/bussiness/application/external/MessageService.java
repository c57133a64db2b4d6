package kd.tdc.tdcs.bussiness.application.external;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tdcs.bussiness.TdcsEntities;

/**
 * Stand-in for the message centre: a sent message is stored in the in-memory store.
 */
public class MessageService {

    public void sendTemplateMessageNoBtn(long bizId, long receiverId, String entity, String template) {
        DynamicObject message = new DynamicObject()
                .set("receiver", receiverId)
                .set("bizid", bizId)
                .set("entity", entity)
                .set("template", template);
        new HRBaseServiceHelper(TdcsEntities.MESSAGE).save(new DynamicObject[]{message});
    }
}
