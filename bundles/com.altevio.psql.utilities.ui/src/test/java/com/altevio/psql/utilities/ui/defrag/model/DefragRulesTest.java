/*
 * Two checks of the defragmenter model. The first writes record files with RecordFiles, runs a
 * FileAnalyzer over a DefragFileModel for each, and reads the percentages in the resulting
 * DisorderInfo. The second drives DefragOpRecord through state setters and progress updates and
 * checks the end state it reports. The analyze helper asserts that the analysis completed
 * successfully before it returns the latest analysis's disorder information.
 */
package com.altevio.psql.utilities.ui.defrag.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.altevio.psql.utilities.ui.defrag.RecordFiles;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pervasive.database.DBURI;
import pervasive.database.Database;
import pervasive.database.Driver;

/**
 * What the defragmenter's records make of the engine's answers: the disorder an analysis reads
 * from a file, the state a defragmentation ends in.
 */
public class DefragRulesTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void analysisReadsTheFreeSlotsAndTheRecordsOutOfKeyOrder() throws Exception
    {
        // One session to the local engine serves both analyses.
        Database database = Driver.establishSession().connectToDatabase("btrv://localhost/");
        File disordered = tmp.newFile("disordered.mkd");
        RecordFiles.write(disordered, RecordFiles.keys(100, true));
        DisorderInfo info = analyze(database, disordered);
        // With 100 keys disordered, RecordFiles writes 100 + 100 / 4 = 125 slots, 25 of them free,
        // and 25 / 125 is 20 percent unused.
        assertEquals(20, info.getPercentUnused());
        assertTrue(info.getPercentOutOfOrder() > 0);
        assertTrue(info.getPercentFragmented() > 0);

        File ordered = tmp.newFile("ordered.mkd");
        RecordFiles.write(ordered, RecordFiles.keys(100, false));
        info = analyze(database, ordered);
        // Keys written in order with no free slots leave every percentage at zero.
        assertEquals(0, info.getPercentUnused());
        assertEquals(0, info.getPercentOutOfOrder());
        assertEquals(0, info.getPercentFragmented());
    }

    @Test
    public void aDefragmentationEndsAsTheEngineLastReportedIt()
    {
        DefragOpRecord canceled = new DefragOpRecord();
        assertTrue(canceled.isQueued());
        // The record starts queued; ending it after a cancel request must read as canceled, not as
        // completed.
        canceled.setProgressState();
        canceled.setCancelingState();
        canceled.setEndingState();
        assertTrue(canceled.isCanceled());

        DefragOpRecord failed = new DefragOpRecord();
        // The status code the record keeps after ending is the 12 carried by the last progress
        // update.
        failed.updateOpProgress(new DefragProgress(6, 40, 12, 0, 1, 40, 100, 1000, 2000));
        failed.setEndingState();
        assertEquals(12, failed.getStatusCode());

        DefragOpRecord lost = new DefragOpRecord();
        // Here the last progress carries a status code of 0, and the record gets an end time. The
        // test expects it to read as results unknown, and not as a success.
        lost.updateOpProgress(new DefragProgress(1, 40, 0, 0, 1, 40, 100, 1000, 0));
        lost.setEndingState();
        lost.setEndTime(new java.util.Date());
        assertTrue(lost.isResultsUnknown());
        assertTrue(!lost.isCompletedSuccessfully());
    }

    private static DisorderInfo analyze(Database database, File file)
    {
        // The file's path is used both in the file URI and as the model's second argument.
        DefragFileModel model = new DefragFileModel(DBURI.createFileURI("localhost", "", file.getPath()), file.getPath());
        new FileAnalyzer(database, model, AnalyzeOpRecord.USER_ANALYZE).analyze();
        assertTrue(model.getLatestAnalyzeOp().isCompletedSuccessfully());
        return model.getLatestAnalyzeOp().getDisorderInfo();
    }
}
