/*
 * Builds two form sections for a defrag file's details panel: a three-column before/after
 * statistics grid and a two-column status grid. The shared base class creates a titled section
 * with a description label and a client composite, then calls the subclass's createContent from
 * inside its own constructor, so subclass field initializers and constructor assignments have not
 * run yet at that point. StatusViewer.selectionChanged takes the file model's latest operation and
 * routes it by state and kind to a show method, and each show method ends in setData, which fills
 * the labels and the description. The show methods also tell the owning DefragDetailsViewer
 * whether the stats section should be visible, and a finished post-analysis pushes the model's
 * stats into it.
 */
package com.altevio.psql.utilities.ui.defrag.views;

import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.defrag.model.AnalyzeOpRecord;
import com.altevio.psql.utilities.ui.defrag.model.DefragFileModel;
import com.altevio.psql.utilities.ui.defrag.model.DefragOpRecord;
import com.altevio.psql.utilities.ui.defrag.model.DefragProgress;
import com.altevio.psql.utilities.ui.defrag.model.DisorderInfo;
import com.altevio.psql.utilities.ui.defrag.model.FileOpRecord;
import com.altevio.psql.utilities.ui.utils.UIUtil;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * The content of various sections of the file details part
 * for the defrag management tool.
 */
class DefragDetailSectionViewers {
    
    /**
     * Base for a section whose client is a grid. Subclasses add their controls in createContent,
     * and because the grid fills row by row, the order of the create calls decides which row and
     * column each control lands in.
     */
    static abstract class BaseSectionViewer {

        protected FormToolkit toolkit;
        protected Section section;
        protected Composite client;
        
        protected abstract void createContent();

        /**
         * The cols argument sets how many grid columns the client has, for example 3 for the stats
         * grid and 2 for the status grid. createContent runs last, once section and client exist.
         */
        public BaseSectionViewer (Composite parent, FormToolkit toolkit, String title, String descText, int cols) {
                
            this.toolkit = toolkit;
            
            section = toolkit.createSection(parent, Section.TITLE_BAR | Section.EXPANDED);
            section.setText(title);
            // A separate white label is set as the description control, and setDescription is also
            // given the same text.
            Label dlb = new Label(section, SWT.NONE);
            dlb.setText(descText);
            dlb.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
            section.setDescriptionControl(dlb);
            section.setDescription(descText);
    
            Layout secLayout = UIUtil.createGridLayout(1, false, 5, 5, 0, 0);
            section.setLayout(secLayout);
            
            // Every control a subclass creates through the helpers below is parented here, not on
            // the section.
            client = toolkit.createComposite(section, SWT.NONE);
            Layout clLayout = UIUtil.createGridLayout(cols, false, 5, 5, 15, 4);
            client.setLayout(clLayout);
            client.setLayoutData(new GridData(GridData.FILL_BOTH));
            
            // Lets the toolkit draw its borders around the client's child controls.
            toolkit.paintBordersFor(client);
            section.setClient(client);
            
            // Called from the constructor, so a subclass must not rely on its own fields being
            // initialized here.
            createContent();
        }
        
        /**
         * Returns the outer section, not the client, so callers lay out or hide the whole titled
         * block.
         */
        Composite getComposite() {
            return section;
        }
        
        protected void createNameLabel(String str) {
            createNameLabel(client, str);
        }

        /**
         * Name labels sit right-aligned at the top of their cell and take the title bar's
         * foreground colour.
         */
        protected void createNameLabel(Composite comp, String str) {
            Label lbl = toolkit.createLabel(comp, str );
            lbl.setForeground(section.getTitleBarForeground());
            GridData gd = new GridData();
            gd.horizontalAlignment = SWT.RIGHT;
            gd.verticalAlignment = SWT.TOP;
            lbl.setLayoutData(gd);
        }

        protected Label createValueLabel(String txt) {
            return createValueLabel(client, txt, SWT.LEFT);
        }

        protected Label createValueLabel(String txt, int horizontalAlign) {
            return createValueLabel(client, txt, horizontalAlign);
        }

        /**
         * The label starts empty, and txt is used only to size it. A non-null txt fixes the width
         * hint to that text's measured size, for example the not-available string for the file
         * size cells. A null txt lets the cell fill horizontally instead. Callers set the real
         * text later.
         */
        protected Label createValueLabel(Composite comp, String txt, int horizontalAlign) {
            Label lbl = toolkit.createLabel(comp, "" );
            lbl.setAlignment(horizontalAlign);
            GridData gd = null;
            if (txt != null) {
                Point ptSize = UIUtil.getControlSizeForStr(lbl, txt);
                gd = new GridData();
                gd.widthHint = ptSize.x;
            } else {
                gd = new GridData(GridData.FILL_HORIZONTAL);
            }
            gd.horizontalAlignment = horizontalAlign;
            lbl.setLayoutData(gd);
            return lbl;
        }
    }


    /**
     * Before/after statistics grid: one heading row, then four rows each holding a name and two
     * values.
     */
    public static class StatsViewer extends BaseSectionViewer {

        /**
         * Assigned only after the base constructor returns, so it is still null while
         * createContent runs.
         */
        private String notAvailable = Messages.DEFRAG_DETAILS_STATS_NOT_AVAILABLE.get();
        private Label beforeFileSizeLbl;
        private Label afterFileSizeLbl;
        private Label beforeFragmentLbl;
        private Label afterFragmentLbl;
        private Label beforeUnusedLbl;
        private Label afterUnusedLbl;
        private Label beforeOutOfOrderLbl;
        private Label afterOutOfOrderLbl;

        public StatsViewer(Composite parent, FormToolkit toolkit) {
            super(parent, toolkit, Messages.DEFRAG_DETAILS_STATS_SECTION_TITLE.get(),
                    Messages.DEFRAG_DETAILS_STATS_SECTION_DESC.get(), 3);
        }

        @Override
        protected void createContent() {
            // A local is read here because the notAvailable field has not been assigned yet during
            // construction.
            final String sNotAvail = Messages.DEFRAG_DETAILS_STATS_NOT_AVAILABLE.get();
            // The empty name label fills the first column so that the two headings line up over
            // the value columns.
            createNameLabel("");
            createColumnHeadingLabel(Messages.DEFRAG_DETAILS_STATS_BEFORE_HEADING.get());
            createColumnHeadingLabel(Messages.DEFRAG_DETAILS_STATS_AFTER_HEADING.get());
 
            createNameLabel(Messages.DEFRAG_DETAILS_STATS_FILE_SIZE_LABEL.get());
            // Only the file size cells are sized to the not-available text. The percentage cells
            // below pass null and stretch.
            beforeFileSizeLbl = createValueLabel(sNotAvail, SWT.RIGHT);  
            afterFileSizeLbl = createValueLabel(sNotAvail, SWT.RIGHT);  
            
            createNameLabel(Messages.DEFRAG_DETAILS_STATS_FRAGMENTED_LABEL.get());
            beforeFragmentLbl = createValueLabel(null, SWT.RIGHT);  
            afterFragmentLbl = createValueLabel(null, SWT.RIGHT);  

            createNameLabel(Messages.DEFRAG_DETAILS_STATS_UNUSED_LABEL.get());
            beforeUnusedLbl = createValueLabel(null, SWT.RIGHT);  
            afterUnusedLbl = createValueLabel(null, SWT.RIGHT);  

            createNameLabel(Messages.DEFRAG_DETAILS_STATS_OUTOFORDER_LABEL.get());
            beforeOutOfOrderLbl = createValueLabel(null, SWT.RIGHT);  
            afterOutOfOrderLbl = createValueLabel(null, SWT.RIGHT);
        }
        
        /** 
         * Update the Stats and show them.
         * 
         * @param model The model for the file
         */
        public void updateStats(DefragFileModel model) {
            // Index 0 holds the before record and index 1 the after record. When the model returns
            // null, the labels keep whatever text they had.
            AnalyzeOpRecord[] stats = model.getDefragStatsData();
            if (stats == null) {
                return; // Stats not available
            }
            // Expects the array to hold at least two records.
            populate(stats[0], stats[1]);          
        }
        
        /**
         * Each record is handled on its own, so the before column can show values while the after
         * column shows the not-available text, or the other way round.
         */
        private void populate(AnalyzeOpRecord rec1, AnalyzeOpRecord rec2) {
            if (rec1.isCompletedSuccessfully()) {
                DisorderInfo info = rec1.getDisorderInfo();
                // The size is shown as a plain whole number of megabytes, while the percentages go
                // through DefragPresentUtil for formatting.
                beforeFileSizeLbl.setText( Long.toString(info.getTotalFileSizeMB()) );
                beforeFragmentLbl.setText( DefragPresentUtil.getDisorderValueAsStr(info.getPercentFragmented()));
                beforeUnusedLbl.setText( DefragPresentUtil.getDisorderValueAsStr(info.getPercentUnused()));
                beforeOutOfOrderLbl.setText( DefragPresentUtil.getDisorderValueAsStr( info.getPercentOutOfOrder()));                
            } else {
                beforeFileSizeLbl.setText( notAvailable );
                beforeFragmentLbl.setText( notAvailable );
                beforeUnusedLbl.setText( notAvailable );
                beforeOutOfOrderLbl.setText( notAvailable );
            }

            if (rec2.isCompletedSuccessfully()) {
                DisorderInfo info = rec2.getDisorderInfo();
                afterFileSizeLbl.setText( Long.toString(info.getTotalFileSizeMB()) );
                afterFragmentLbl.setText( DefragPresentUtil.getDisorderValueAsStr(info.getPercentFragmented()));
                afterUnusedLbl.setText( DefragPresentUtil.getDisorderValueAsStr(info.getPercentUnused()));
                afterOutOfOrderLbl.setText( DefragPresentUtil.getDisorderValueAsStr( info.getPercentOutOfOrder()));
            } else {
                afterFileSizeLbl.setText( notAvailable );
                afterFragmentLbl.setText( notAvailable );
                afterUnusedLbl.setText( notAvailable );
                afterOutOfOrderLbl.setText( notAvailable );
            }
        }

        /**
         * Right-aligned like name labels, but keeps the toolkit's default colour.
         */
        private void createColumnHeadingLabel(String str) {
            Label lbl = toolkit.createLabel(client, str);
            GridData gd = new GridData();
            gd.horizontalAlignment = SWT.RIGHT;
            gd.verticalAlignment = SWT.TOP;
            lbl.setLayoutData(gd);
        }
    }


    /**
     * Status grid for the selected file's latest operation.
     */
    public static class StatusViewer extends BaseSectionViewer {
        
        /**
         * Assigned after the base constructor, which means it is null during createContent. It is
         * only used by the show methods.
         */
        private DefragDetailsViewer detailsViewer;
        private Label timestampLbl;
        private Label fileLbl;
        private Label actionLbl;
        private Label totalTimeInSecsLbl;
        private Label statusLbl;
        private FormText descTxt;
        /**
         * Set by selectionChanged. setData, showPostAnalyzeEnd, showProgress and
         * showOpCancelingStatus read it, so selectionChanged must run before any of them.
         */
        private DefragFileModel fileModel;

        public StatusViewer(Composite parent, FormToolkit toolkit, DefragDetailsViewer detailsViewer) {
            super(parent, toolkit, Messages.DEFRAG_DETAILS_STATUS_SECTION_TITLE.get(),
                    Messages.DEFRAG_DETAILS_STATUS_SECTION_DESC.get(), 2);
            this.detailsViewer = detailsViewer;
        }

        @Override
        protected void createContent() {
            
            createNameLabel(Messages.DEFRAG_DETAILS_STATUS_DATE_LABEL.get());
            timestampLbl = createValueLabel(null); 
            
            createNameLabel(Messages.DEFRAG_DETAILS_STATUS_FILE_LABEL.get());
            fileLbl = createValueLabel(null);
            
            createNameLabel(Messages.DEFRAG_DETAILS_STATUS_ACTION_LABEL.get());
            actionLbl = createValueLabel(null);
            
            createNameLabel(Messages.DEFRAG_DETAILS_STATUS_TIME_TAKEN_LABEL.get());    
            totalTimeInSecsLbl = createValueLabel(null);
            
            createNameLabel(Messages.DEFRAG_DETAILS_STATUS_STATUS_LABEL.get());
            statusLbl = createValueLabel(null);

            createNameLabel(Messages.DEFRAG_DETAILS_STATUS_DESC_LABEL.get());
            // The description is a FormText so that setDesc can pass markup. adapt gives it the
            // toolkit's colours.
            descTxt = new FormText(client, SWT.NO_FOCUS);
            toolkit.adapt(descTxt);
            descTxt.setParagraphsSeparated(false);
            // The height is five times one line of the date label's text. The fixed 280-pixel
            // width also limits the file name ellipsis in setData.
            Point ptSize = UIUtil.getControlSizeForStr(descTxt, 
                    Messages.DEFRAG_DETAILS_STATUS_DATE_LABEL.get());
            GridData gd = new GridData();
            gd.heightHint = 5 * ptSize.y;
            gd.widthHint = 280;
            descTxt.setLayoutData(gd);
            descTxt.setBackground(descTxt.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        }
        
        /**
         * Entry point when the selected file changes. It records the model, blanks the fields,
         * then shows one status.
         */
        void selectionChanged(DefragFileModel model) {
            fileModel = model;
            // Clearing first keeps values and the tooltip from the previously selected file from
            // showing.
            clearData();
            // The model's monitor is held while the latest operation is read and displayed, so any
            // code that also synchronizes on the model cannot change it part way through.
            synchronized (model) {
                FileOpRecord op = model.getLatestOp();
                if (op == null) {
                    detailsViewer.showStatsViewer(false);
                    // A null date leaves the timestamp empty. The -2 is passed unchanged to
                    // DefragPresentUtil.getTotalTimeStr for formatting.
                    setData(null, "", -2, "", Messages.DEFRAG_DETAILS_NO_OPERATIONS_DESC.get());
                    return;
                }
                // A canceling operation is reported before its kind is looked at, so a canceling
                // analysis and a canceling defrag show the same status.
                if (op.isCanceling()) {
                    showOpCancelingStatus(op);
                } else {
                    // Any operation that is not an analysis is cast to DefragOpRecord, and a
                    // record of another type would throw ClassCastException here.
                    if (DefragFileModel.isAnalysisOp(op)) {
                        showAnalyzeStatus( (AnalyzeOpRecord) op);
                    } else {
                        showDefragStatus( (DefragOpRecord) op);
                    }  
                }
            }
        }
        
        /**
         * Three cases: queued and not finished, running, or finished.
         */
        void showDefragStatus(DefragOpRecord op) {
            if (!op.isFinished()) {
                if (op.isQueued()) {
                    showDefragQueued(op);
                } else {
                    showDefragStart(op);
                }
            } else {
                showDefragEnd(op);
            }
        }
        
        /**
         * There are three analysis kinds, and anything that is neither a user analysis nor a
         * pre-analysis is treated as a post-analysis.
         */
        void showAnalyzeStatus(AnalyzeOpRecord op) {
            if (DefragFileModel.isUserAnalysisOp(op)) {
                if (!op.isFinished()) {
                    showUserAnalyzeStart(op);
                } else {
                    showUserAnalyzeEnd(op);
                }
            } else if (DefragFileModel.isPreAnalysisOp(op)) {
                if (!op.isFinished()) {
                    showPreAnalyzeStart(op);
                } else {
                    showPreAnalyzeEnd(op);
                }
            } else {
                // post analysis
                if (!op.isFinished()) {
                    showPostAnalyzeStart(op);
                } else {
                    showPostAnalyzeEnd(op);
                }
            }
        }

        
        void showUserAnalyzeStart(AnalyzeOpRecord op) {
            showAnalyzeStart(op, Messages.DEFRAG_DETAILS_ANALYZE_ACTION.get(),
                    Messages.DEFRAG_DETAILS_ANALYZE_DESC.get());
        }
        
        void showUserAnalyzeEnd(AnalyzeOpRecord op) {
            showAnalyzeEnd(op, Messages.DEFRAG_DETAILS_ANALYZE_ACTION.get());
        }

        void showPreAnalyzeStart(AnalyzeOpRecord op) {
            showAnalyzeStart(op, Messages.DEFRAG_DETAILS_DEFRAG_PREANALYZE_ACTION.get(),
                    Messages.DEFRAG_DETAILS_PREANALYZE_DESC.get());
        }
        
        void showPreAnalyzeEnd(AnalyzeOpRecord op) {
            showAnalyzeEnd(op, Messages.DEFRAG_DETAILS_DEFRAG_PREANALYZE_ACTION.get());
        }

        void showPostAnalyzeStart(AnalyzeOpRecord op) {
            showAnalyzeStart(op, Messages.DEFRAG_DETAILS_DEFRAG_POSTANALYZE_ACTION.get(),
                    Messages.DEFRAG_DETAILS_POSTANALYZE_DESC.get());
        }
        
        /**
         * A finished post-analysis is shown as the end of the whole defrag. The action, the time
         * taken and the default description come from the latest defrag operation, which must not
         * be null, and then the stats section is filled and shown.
         */
        void showPostAnalyzeEnd(AnalyzeOpRecord op) {
            DefragOpRecord defrag = fileModel.getLatestDefragOp();
            String desc = DefragPresentUtil.getDefragCompleteStatusDesc(defrag);

            if (op.isError()) {
                int errCode = op.getStatusCode();
                // An error in the post-analysis replaces the defrag completion description with
                // one formatted from the error code and its message.
                desc = Messages.DEFRAG_DETAILS_POSTANALYZE_ERROR_DESC.get(new Object[]{
                        errCode,
                        DefragPresentUtil.getErrorMsgForCode(errCode, false)
                });
            }
            setData(op.getEndTime(), Messages.DEFRAG_DETAILS_DEFRAG_ACTION.get(),
                    defrag.getTotalTimeMillis(),
                    Messages.DEFRAG_DETAILS_COMPLETE_STATUS.get(),
                    desc);
            detailsViewer.updateStats(fileModel);
            detailsViewer.showStatsViewer(true);
        }
        
        /**
         * In-progress analyses show their start time and pass -1 as the time taken.
         */
        private void showAnalyzeStart(AnalyzeOpRecord op, 
                String action, String desc) {
            
            detailsViewer.showStatsViewer(false);
            setData(op.getStartTime(), action, -1, 
                    Messages.DEFRAG_DETAILS_INPROGRESS_STATUS.get(), desc);
        }
        
        private void showAnalyzeEnd(AnalyzeOpRecord op, String action) {
            detailsViewer.showStatsViewer(false);     
            String status = Messages.DEFRAG_DETAILS_COMPLETE_STATUS.get();
            String desc = Messages.DEFRAG_DETAILS_ANALYZE_COMPLETE_DESC.get();

            if (op.isError()) {
                int errCode = op.getStatusCode();
                status = Messages.DEFRAG_DETAILS_ERROR_STATUS.get(
                    Integer.toString(errCode));
                desc = DefragPresentUtil.getErrorMsgForCode(errCode);
            }
            // Elapsed milliseconds between end and start, for example a start at 10:00:00.000 and
            // an end at 10:00:42.500 give 42500. Both dates must be non-null.
            long totalTime = op.getEndTime().getTime() - op.getStartTime().getTime();
            setData(op.getEndTime(), action, totalTime, status, desc);
        }


        /**
         * The op argument is not read. showProgress looks the defrag up again from fileModel.
         */
        void showDefragStart(DefragOpRecord op) {
            detailsViewer.showStatsViewer(false);
            showProgress();
        }


        /**
         * Only three outcomes write data here: results unknown, canceled and error. In any other
         * case the fields keep the blank values set by selectionChanged.
         */
        void showDefragEnd(DefragOpRecord op) {
            detailsViewer.showStatsViewer(false);
            long totalTime = op.getEndTime().getTime() - op.getStartTime().getTime();
            String action = Messages.DEFRAG_DETAILS_DEFRAG_ACTION.get();

            // Results-unknown is checked first, so it wins over canceled or error flags on the
            // same record, and it shows -1 instead of the elapsed time.
            if (op.isResultsUnknown()) {
                setData(op.getEndTime(), action, -1, 
                        Messages.DEFRAG_DETAILS_NOT_AVAILABLE_STATUS.get(),
                        Messages.DEFRAG_DETAILS_NOT_AVAILABLE_DESC.get());               
            } else if (op.isCanceled()) {
                setData(op.getEndTime(), action, totalTime, 
                        Messages.DEFRAG_DETAILS_CANCELED_STATUS.get(),
                        DefragPresentUtil.getDefragCancelStatusDesc(op));               
            } else if (op.isError()) {
                int errCode = op.getStatusCode();
                setData(op.getEndTime(), action, totalTime, 
                        Messages.DEFRAG_DETAILS_ERROR_STATUS.get(
                        Integer.toString(errCode)),
                        DefragPresentUtil.getErrorMsgForCode(errCode));
            }
        }


        /**
         * A queued defrag shows when it was queued (its start time) and passes -1 as the time
         * taken.
         */
        void showDefragQueued(DefragOpRecord op) {
            detailsViewer.showStatsViewer(false);
            setData(op.getStartTime(), Messages.DEFRAG_DETAILS_DEFRAG_QUEUED_ACTION.get(), 
                    -1, Messages.DEFRAG_DETAILS_QUEUED_STATUS.get(), 
                    Messages.DEFRAG_DETAILS_DEFRAG_QUEUED_DESC.get());
        }
        
         /**
          * With no progress, or a defrag that is not running, the status reads not started.
          * Otherwise the timestamp is the current time and the time taken runs from the op's start
          * to now, for example a start 90000 ms ago gives 90000. Its status text comes from the
          * progress code.
          */
         void showProgress() {
            detailsViewer.showStatsViewer(false);
            DefragOpRecord op = fileModel.getLatestDefragOp();            
            DefragProgress progress = fileModel.getProgress();
            if (progress == null || !progress.isDefragRunning()) {
                setData(op.getStartTime(), Messages.DEFRAG_DETAILS_DEFRAG_ACTION.get(),
                        -1, Messages.DEFRAG_DETAILS_NOT_STARTED_STATUS.get(),
                        Messages.DEFRAG_DETAILS_DEFRAG_NOT_STARTED_DESC.get());                
            } else if (op.isCanceling()) {
                showOpCancelingStatus(op);
            } else {
                Date startTime = op.getStartTime();
                Date currTime = new Date();
                setData(currTime, 
                        Messages.DEFRAG_DETAILS_DEFRAG_ACTION.get(),
                        currTime.getTime() - startTime.getTime(), 
                        getStatusText(progress.getStatus()), 
                        DefragPresentUtil.getProgressStatusDesc(progress));
            }
        }

        /**
         * The timestamp is the passed op's start time, but the elapsed time is measured from the
         * model's latest operation's start, which can be a different record when this is called
         * from showProgress.
         */
        void showOpCancelingStatus(FileOpRecord op) {
            FileOpRecord latestOp = fileModel.getLatestOp();  
            Date startTime = latestOp.getStartTime();
            Date currTime = new Date();
            setData(op.getStartTime(),
                    Messages.DEFRAG_DETAILS_DEFRAG_ACTION.get(),
                    currTime.getTime() - startTime.getTime(),
                    Messages.DEFRAG_DETAILS_CANCELING_STATUS.get(), 
                    Messages.DEFRAG_DETAILS_DEFRAG_CANCELING_DESC.get());            
        }

        /**
         * Progress codes 3 and 4 map to commit pending and committing, and every other code shows
         * in progress.
         */
        private String getStatusText(int status) {
            String statusTxt = Messages.DEFRAG_DETAILS_INPROGRESS_STATUS.get();
            switch (status) {
            case 3:
                statusTxt = Messages.DEFRAG_DETAILS_COMMIT_PENDING_STATUS.get();
                break;
            case 4:
                statusTxt = Messages.DEFRAG_DETAILS_COMMITTING_STATUS.get();
                break;
            }
            return statusTxt;
        }        

        /**
         * Writes one status into every field and then lays out the client again, because label
         * texts and widths change.
         */
        private void setData(Date date, String action, long totalTime, String status, String desc) {
            timestampLbl.setText(date != null ? 
                    DefragPresentUtil.getDateTimeStr(date) : "");

            String fName = fileModel.getPresentationName();
            // The name is shortened to fit the description's current width. A non-null result
            // means it was shortened, so the full name goes into the tooltip. The else branch
            // leaves the tooltip alone, and clearData is what resets it.
            String afterElipse = UIUtil.applyElipseIfNeeded(fileLbl, fName, descTxt.getSize().x);
            if (afterElipse != null) {
                fileLbl.setToolTipText(fName);
                fileLbl.setText(afterElipse);
            } else {
                fileLbl.setText(fName);    
            }

            actionLbl.setText(action);
            String strTime = DefragPresentUtil.getTotalTimeStr(totalTime);
            totalTimeInSecsLbl.setText(strTime);
            statusLbl.setText(status);
            setDesc(desc);
            // Without a relayout, the labels keep the sizes they had for their previous text.
            client.layout();
        }
        
        /**
         * The text is wrapped in form tags and parsed as markup with URL expansion off, so callers
         * must pass text that forms valid FormText content once wrapped.
         */
        private void setDesc(String txt) {
            String desc = "<form>" + txt + "</form>";
            descTxt.setText(desc, true, false);
        }

        /**
         * Blanks every field, including the file tooltip, and gives the description an empty form.
         */
        private void clearData() {
            timestampLbl.setText("");
            fileLbl.setText("");
            fileLbl.setToolTipText(null);
            actionLbl.setText("");
            totalTimeInSecsLbl.setText("");
            statusLbl.setText("");
            setDesc("");            
        }

    }

}
